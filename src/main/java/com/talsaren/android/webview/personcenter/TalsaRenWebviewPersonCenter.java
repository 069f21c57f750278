/*
 * Hosts a full-screen WebView in an Activity that shows the URL passed in the "personcenter_url"
 * intent extra, hiding the page behind a progress dialog until the first load finishes. onCreate
 * stores the URL in a static field that setUpWebView then loads, so that order is required. Page
 * script reaches the JavaScriptInterface through the "_script_2_java_" bridge. The confirmed back
 * press, doClose, doFinish and LM_Logout each finish the activity and report a numeric code to the
 * static TalsaRen.web_Person_CenterListener.
 */
package com.talsaren.android.webview.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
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

public class TalsaRenWebviewPersonCenter extends Activity {
	private final static String TAG="TalsaRenPersonCenterObject";
	private ProgressDialog mSpinner;
	public WebView mWebView;
	private FrameLayout mContent;
	Context context;
	/**
	 * Shared layout params that make the WebView fill its container in both directions.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);
	/**
	 * These fields are static, so their values outlive this activity instance; doUploadImage
	 * writes funcJs and Image_name, and imageLink is not assigned in this class.
	 */
	public static String imageLink;
	public static String funcJs;
	public static String Image_name;

	/**
	 * Static and set in onCreate before setUpWebView reads it; if the extra is missing it stays
	 * null.
	 */
	static String personCenterUrl;
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		context= this;
		personCenterUrl = getIntent().getStringExtra("personcenter_url");
		TalsaRenLogUtil.i(TAG, "url:"+personCenterUrl);
		// The window feature must be requested before any content is added, so this comes before
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(this);
		setUpWebView();
		TalsaRenUtil.logd(TAG,  "LayoutParams.FILL_PARENT = "+LayoutParams.FILL_PARENT);
		addContentView(mContent,new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/**
	 * The WebView starts INVISIBLE and only onPageFinished makes it VISIBLE, so the user sees the
	 * spinner rather than a partly drawn page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() { 
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		mWebView.loadUrl(personCenterUrl);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script calls the annotated JavaScriptInterface methods through the global name
		// "_script_2_java_".
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	/**
	 * Replaces the default back behaviour with a confirm dialog: the positive button finishes the
	 * activity and reports code 2 with "onBackPressed", while the negative button only closes the
	 * dialog and leaves the page open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TalsaRenStaticParameter.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRenStaticParameter.NOTICE_LANAGE_10,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						TalsaRenWebviewPersonCenter.this.finish();	
						TalsaRen.web_Person_CenterListener.oncomplete(2, "onBackPressed");			
					}
				});
		builder.setNegativeButton(TalsaRenStaticParameter.NOTICE_LANAGE_11,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
					}
				});
		builder.create().show();
	}

	/**
	 * Only delegates to super; no request code is handled here.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returning false from shouldOverrideUrlLoading keeps every link navigation inside this
	 * WebView.
	 */
	private class TYWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner is created lazily on the first page start and then reused for each later
			// page start.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPersonCenter.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		/**
		 * Builds the message from the primary error, for example SSL_EXPIRED gives "The
		 * certificate has expired. The page will not be loaded."; both buttons call
		 * handler.cancel, so the load is cancelled whichever one is pressed.
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TalsaRenWebviewPersonCenter.this);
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
	 * WebView calls these bridge methods on its own background thread, not on the UI thread.
	 */
	final class JavaScriptInterface {
		/**
		 * Only records the function name and image name in the static fields; no upload starts
		 * here.
		 */
		@JavascriptInterface
		public void doUploadImage(final String func,
				final String image_name) {
			TalsaRenLogUtil.i(TAG, "开始上传图片");		
			funcJs=func;
			Image_name=image_name;
		}

		/**
		 * Finishes the activity and reports code 3 with "cmd_close".
		 */
		@JavascriptInterface
		public void doClose() {
			TalsaRenWebviewPersonCenter.this.finish();
			TalsaRen.web_Person_CenterListener.oncomplete(3, "cmd_close");
		} 
		/**
		 * Finishes the activity and reports code 4 with "cmd_finish".
		 */
		@JavascriptInterface
		public void doFinish() {
			TalsaRenWebviewPersonCenter.this.finish();
			TalsaRen.web_Person_CenterListener.oncomplete(4, "cmd_finish");
		} 
		/**
		 * Finishes the activity and clears the static login token and user id, then reports code 0
		 * "cmd_logout_success" when both are null, otherwise code 1 "cmd_logout_fail".
		 */
		@JavascriptInterface
		public void LM_Logout() {	
			TalsaRenLogUtil.i(TAG, "logout执行");
			TalsaRenWebviewPersonCenter.this.finish();
			TalsaRenStaticParameter.LOGIN_AUTH_TOKEN=null;
			TalsaRenStaticParameter.LOGIN_AUTH_USERID=null;
			if (TalsaRenStaticParameter.LOGIN_AUTH_TOKEN==null&&TalsaRenStaticParameter.LOGIN_AUTH_USERID==null) {
				TalsaRen.web_Person_CenterListener.oncomplete(0, "cmd_logout_success");
			}else {
				TalsaRen.web_Person_CenterListener.oncomplete(1, "cmd_logout_fail");
			}
		} 
	}

	
}
