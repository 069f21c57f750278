/*
 * Shows a full-screen Dialog with a WebView for a binding page and holds the login result passed
 * to its constructor. onCreate creates the spinner and then setUpWebView builds the view and
 * starts the load. When the user confirms the back press, or the page calls doNextstep, doClose or
 * doFinish, the dialog saves the credentials with TalsaRenLemonLogin.Datastorage, forwards the
 * stored result unchanged to loginCenterListener and dismisses itself. A load error skips the save
 * and reports a fixed network-error result instead. The confirmed back press and onReceivedError
 * also post a Message with what = 4 to TalsaRenStaticParameter.TalsaRenHandler.
 */
package com.talsaren.android.webview.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonLogin;

public class TalsaRenMobileBind extends Dialog{
    private final static String TAG="LemonGamefbHttpObject";
    private ProgressDialog mSpinner;
    private WebView mWebView;
    private FrameLayout mContent;
    private Activity activity;
    private static String nick_name;
    /**
     * These final fields hold the constructor arguments and are replayed unchanged to Datastorage
     * and onComplete on each path that passes on the login result.
     */
    final String dbtypes;
    final String types;
    final String userids;
    final String usernames;
    final String usernamec;
    final String userpwds;
    final int codes;
    final String messages;
    final String datas;
    private TalsaRen.ILemonLoginCenterListener loginCenterListener;


    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);

    /**
     * The constructor only stores its arguments; views are not built until onCreate runs.
     */
    public TalsaRenMobileBind(
            final Activity activity, String dbtype, String type, String userid, String username,  String usernamec, 
            String userpwd, int code, String message, String data, TalsaRen.ILemonLoginCenterListener loginCenterListener) {

        // Uses a full-screen, no-title wallpaper theme, so the dialog covers the activity it is
        // opened over.
        super(activity,android.R.style.Theme_Material_Wallpaper_NoTitleBar);
        this.activity=activity;
        this.dbtypes=dbtype;
        this.types=type;
        this.userids=userid;
        this.usernames=username;
        this.usernamec=usernamec;
        this.userpwds=userpwd;
        this.codes=code;
        this.messages=message;
        this.datas=data;
        this.loginCenterListener=loginCenterListener;
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner is created before setUpWebView starts the load, so onPageStarted can show it
        // on the first page.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // The window feature is requested before addContentView, because the feature has to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        setUpWebView();
        TalsaRenUtil.logd(TAG,  "LayoutParams.FILL_PARENT = "+LayoutParams.FILL_PARENT);
        addContentView(mContent,new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
    }
    /**
     * The client and the "_script_2_java_" bridge are attached before loadUrl, so page callbacks
     * and script calls from the first page already reach them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void setUpWebView() {
        Context myApp =getContext();
        LinearLayout webViewContainer = new LinearLayout(myApp);
        mWebView = new WebView(myApp);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(PluginState.ON);
        mWebView.addJavascriptInterface(new JavaScriptInterface(),
                "_script_2_java_"); 
        // Query parameters taken from static login state: user_id from LOGIN_AUTH_USERID and
        // safe_code from UUID, plus the fixed field_expand_type "ttime".
        Bundle parameters = new Bundle();
        parameters.putString("user_id", TalsaRenStaticParameter.LOGIN_AUTH_USERID);
        parameters.putString("field_expand_type", "ttime");
        parameters.putString("safe_code", TalsaRenStaticParameter.UUID);
        // TalsaRenUtil.encodeUrl turns the Bundle into text that is appended directly after the
        // host.
        mWebView.loadUrl("https://" + "google" + ".com"
                + TalsaRenUtil.encodeUrl(parameters));
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer); 
    }
    /**
     * In the confirm dialog, the positive button saves the credentials, reports the stored result,
     * dismisses the dialog and posts message what = 4; the listener is notified before dismiss.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {	
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(TalsaRenStaticParameter.NOTICE_LANAGE_9);
        builder.setPositiveButton(TalsaRenStaticParameter.NOTICE_LANAGE_10,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        TalsaRenLemonLogin.Datastorage(activity,dbtypes,userids,usernames,usernamec,userpwds);
                        loginCenterListener.onComplete(types, codes, messages, datas);
                        TalsaRenMobileBind.this.dismiss();
                        Message exception_msg = new Message();
                        exception_msg.what = 4;
                        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg); 		
                    }
                });
        // The negative button only closes the confirm dialog; the bind page stays open.
        builder.setNegativeButton(TalsaRenStaticParameter.NOTICE_LANAGE_11,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    }
                });
        builder.create().show();

    }

    /**
     * Returning false from shouldOverrideUrlLoading keeps every navigation inside this WebView.
     */
    private class TYWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * On a load error, the dialog dismisses itself, posts message what = 4 and reports
         * ("facebook", -1, "Network error.", "") instead of the stored result; Datastorage is not
         * called on this path.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {	
            super.onReceivedError(view, errorCode, description, failingUrl);
            TalsaRenMobileBind.this.dismiss();
            Message exception_msg = new Message();
            exception_msg.what = 4;
            TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
            loginCenterListener.onComplete("facebook", -1, "Network error.","");
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("onPageStarted", url+"开始加载界面。。。。。");
            // After onCreate this field is already set; the branch only creates a spinner if it is
            // still null.
            if (mSpinner == null) {
                mSpinner = new ProgressDialog(activity);
                mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSpinner.setMessage("Loading...");
            }
            mSpinner.show();
        }

        /**
         * Hides the spinner, clears the background and reveals the WebView once a page has loaded.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            TalsaRenLogUtil.i(TAG,  url+".....");
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the message from the primary error, for example SSL_IDMISMATCH gives "The
         * certificate Hostname mismatch. The page will not be loaded."; both buttons call
         * handler.cancel, so the load is cancelled either way.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
            String message = "";
            switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                message = "The date of the certificate is invalid";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            default:
                message = "A generic error occurred";
            }
            message += " The page will not be loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    /**
     * Methods that page script calls through "_script_2_java_"; each one saves the credentials and
     * reports the stored result, but none of them posts the what = 4 message.
     */
    final class JavaScriptInterface {
        /**
         * doNextstep dismisses the dialog first, then saves the credentials and reports.
         */
        @JavascriptInterface
        public void doNextstep(){
            TalsaRenMobileBind.this.dismiss();
            TalsaRenLemonLogin.Datastorage(activity,dbtypes,userids,usernames,usernamec,userpwds);
            loginCenterListener.onComplete(types, codes, messages, datas);
        }
        /**
         * doClose does the same work as doNextstep, in the same order.
         */
        @JavascriptInterface
        public void doClose(){
            Log.i("sss", "1111111");
            TalsaRenMobileBind.this.dismiss();
            TalsaRenLemonLogin.Datastorage(activity,dbtypes,userids,usernames,usernamec,userpwds);
            loginCenterListener.onComplete(types, codes, messages, datas);
        }
        /**
         * doFinish saves and reports before dismissing, and uses its int argument only for
         * logging.
         */
        @JavascriptInterface
        public void doFinish(int mycard_str){
            Log.i("sss", "22222");
            TalsaRenLemonLogin.Datastorage(activity,dbtypes,userids,usernames,usernamec,userpwds);
            loginCenterListener.onComplete(types, codes, messages, datas);
            TalsaRenMobileBind.this.dismiss();
            TalsaRenLogUtil.i(TAG, "mycard_str："+mycard_str);
        }

    }
}
