/*
 * Hosts a payment page in a full-screen WebView and reports the outcome through the static
 * TalsaRen.PURCHASE_LISTENER. onCreate reads the "purchase_url" extra into a static field and
 * shows a spinner. setUpWebView then builds a hidden WebView that is revealed once a page finishes
 * loading. The page ends the flow in one of two ways: it calls the injected "_script_2_java_"
 * object, or it navigates to one of two fixed addresses that the WebViewClient catches. Load
 * errors and a confirmed back press also finish the activity and report code 1.
 */
package com.talsaren.android.webview.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalsaRenWebviewPurchase extends Activity {
	private static final String TAG = "TalsaRenPersonCenterObject";
	private ProgressDialog mSpinner;
	/**
	 * Static, and written in onCreate before setUpWebView loads it, so that order must be kept.
	 */
	static String purchaseUrl;
	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * Shared fill-parent parameters applied to the WebView.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // mSpinner is null on every new instance, so a spinner is always created here;
        // onPageStarted reuses it afterwards.
        if (mSpinner == null) {
            mSpinner = new ProgressDialog(this);
            mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSpinner.setMessage("Loading...");
            }
        mSpinner.show();
        
        Intent intent = getIntent();
        purchaseUrl = intent.getStringExtra("purchase_url");
        
        TalsaRenLogUtil.i(TAG, "url:"+purchaseUrl);
              
        // The container must exist before setUpWebView, which adds the WebView's parent layout to
        // it.
        mContent = new FrameLayout(this);
    	
        //创建全屏的容器
        setUpWebView();
        TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+LayoutParams.FILL_PARENT);
        addContentView(mContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));       
	}
	
	/**
	 * JavaScript invokes these annotated methods on a WebView thread, not on the main thread.
	 */
	class JavaScriptInterface {
		
		//此对象以"_script_2_java_"注册给页面的JS脚本调用
		@JavascriptInterface public void doClose()
		{
			Log.i("sss","1111111");
			// The activity finishes and then reports code 1 with "cmd_close".
			TalsaRenWebviewPurchase.this.finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(1, "cmd_close");	//支付失败
		}	
				
		//支付完成时调用，参数为JSON字符串：
		/*
		 * oid：订单编号
		 * amount：金额
		 * currency：币别 
		 * */
		@JavascriptInterface public void doFinish(String jsonString)
		{
			Log.i("sss","22222");
			TalsaRenWebviewPurchase.this.finish();
			// Success is reported before the JSON is parsed, so malformed input still counts as
			// code 0 and only skips the analytics event.
			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
			
			//appsflyer统计
			TalsaRenLogUtil.i(TAG, "mycard_str："+jsonString);
			try {
				// For input like {"oid":"A1","amount":"150","currency":"TWD"}, the currency code
				// becomes TWD and a purchase event is sent with revenue "150", kept as a string.
				JSONObject json = new JSONObject(jsonString);
				String oid = json.getString("oid");		
				String amount = json.getString("amount");
				String currency = json.getString("currency");
				TalsaRenLogUtil.i(TAG,"mycard_appsflyer货币订单号："+oid);
				TalsaRenLogUtil.i(TAG,"mycard_appsflyer货币类型："+currency);
				TalsaRenLogUtil.i(TAG,"mycard_appsflyer货币钱数："+amount);
				
				AppsFlyerLib.getInstance().setCurrencyCode(currency);
				Map<String,Object> eventValue = new HashMap<String,Object>();
				eventValue.put(AFInAppEventParameterName.REVENUE, amount);
				AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
			
		}
		
	};

	//拦截页面跳转，处理支付结果和加载状态
	private class TYWebViewClient extends WebViewClient {  
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.i("TalsaRenPersonCenterObject", url);
            // A non-null URL is loaded in this same WebView and true is returned, so navigation
            // stays in the app. The URL is loaded before being compared with the close and success
            // addresses, and both matches report code 0.
            if (url != null) {
                mWebView.loadUrl(url);
                
                if( url.equals("http://pay.example/pay/cmd_close") )
        		{
        			finish();
        			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_close");
        		}
        		else	if( url.equals("http://pay.example/pay/esuccess?cmd_finish=1") )
        		{
        			finish();
        			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
        		}
                return true;
            }
            else {
            	// A null URL falls back to the default handling.
            	return super.shouldOverrideUrlLoading(view, url);
            }
        }
		
		@Override
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        // Any page load error ends the activity with code 1.
		        finish();
				TalsaRen.PURCHASE_LISTENER.onComplete(1, "onReceivedError");
		    }
		
			
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner is reused across page loads and recreated only if it is missing.
            if(mSpinner == null){
				mSpinner = new ProgressDialog(TalsaRenWebviewPurchase.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
    		mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	
            super.onPageFinished(view, url);
            // The WebView stays invisible from setup until this point, when the spinner is
            // dismissed and the background cleared.
            mSpinner.dismiss();
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) 
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(TalsaRenWebviewPurchase.this);
            String message = "A generic error occurred";
            // The primary SSL error is mapped to a readable message; unlisted codes keep the
            // generic text.
            switch (error.getPrimaryError()) 
            {
            case SslError.SSL_DATE_INVALID:// 证书时间有效性错误
            	message = "The date of the certificate is invalid";
            	break;
            case SslError.SSL_EXPIRED:// 证书失效
                message = "The certificate has expired.";
            	break;
            case SslError.SSL_IDMISMATCH:// 证书域名与网站域名不匹配
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_UNTRUSTED:// 证书颁发机构不受信任
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_NOTYETVALID:// 证书未生效
                message = "The certificate is not yet valid.";
                break;
            default:
            }
            message += " The page will not be loaded.";
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            
            // Both buttons call handler.cancel(), so the page is never loaded after a certificate
            // error; this path does not call the purchase listener.
            builder.setPositiveButton("OK",new DialogInterface.OnClickListener() 
            {
				@Override
                public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
				}
			});
            builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	handler.cancel();
                }
            });
            final AlertDialog dialog =builder.create();
            dialog.show();
        }
     }	
	
	private void setUpWebView() {

    	LinearLayout webViewContainer = new LinearLayout(this);
				
		mWebView = new WebView(this);
    	
		// Loads the URL taken from the intent extra in onCreate.
		mWebView.loadUrl(purchaseUrl);
		
		mWebView.setVerticalScrollBarEnabled(false);   
		mWebView.setHorizontalScrollBarEnabled(false);
		
		mWebView.setWebViewClient(new TYWebViewClient());		

		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Exposes JavaScriptInterface under the name the page's script calls.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_" );
    	
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished makes it visible.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);		
		mWebView.requestFocus();
		
		
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
    }
	
	 /**
	  * Dismisses only a spinner that is still showing, so onDestroy does not leave its window
	  * attached to a finished activity.
	  */
	 private void dismissProgressDialog() {
	        if (mSpinner != null && mSpinner.isShowing()) {
	            mSpinner.dismiss();
	        }
	    }
	 
	@Override 
    protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();        
        
    }
	
	@Override
    public void onBackPressed(){
    	// super is not called, so back does nothing until the user confirms. Confirming finishes
    	// with code 1, and the negative button just closes the dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(TalsaRenStaticParameter.NOTICE_LANAGE_9);				
		builder.setPositiveButton(TalsaRenStaticParameter.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				finish();
				TalsaRen.PURCHASE_LISTENER.onComplete(1, "onBackPressed");
			}
		});

		builder.setNegativeButton(TalsaRenStaticParameter.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		
		builder.create().show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{

		super.onActivityResult(requestCode, resultCode, intent);
			
		// Results claimed by the shared helper in TalsaRenStaticParameter are consumed there; the
		// rest go to the superclass handler.
		if (TalsaRenStaticParameter.mHelper.handleActivityResult(requestCode, resultCode, intent)) 
	    {
		      Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }
	   	else
	    {
	      super.onActivityResult(requestCode, resultCode, intent);
	    }
	}
	
	
	
	
}
