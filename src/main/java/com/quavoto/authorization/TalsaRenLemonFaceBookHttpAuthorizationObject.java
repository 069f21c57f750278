/*
 * Runs a full-screen dialog whose WebView opens an OAuth authorize URL and watches each page start
 * for the configured redirect URI. The code from that redirect goes through two network steps: a
 * token exchange on a background thread, then a profile request. FaceBook_autoRegist then sends
 * the profile id and token to the game server's registration endpoint. Its reply drives local
 * account storage, follow-up handler messages and the final listener call. State shared between
 * steps lives in static fields: nick_name here, and the token and login fields on TalsaRenAdstrack
 * and TalsaRenStaticParameter. Most failure paths post message code 4 to the shared static handler
 * and report a negative status with the tag "facebook".
 */
package com.quavoto.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.oauthlogin.TalsaRenHttpConstant;
import com.oauthlogin.https.TalsaRenHttpsUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;



/**
 * The annotation silences the lint warning raised by setJavaScriptEnabled(true) in setUpWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonFaceBookHttpAuthorizationObject extends Dialog {
	private static final String TAG = "LemonGamefbHttpObject";
	/**
	 * Display name from the profile response. It is static so that the static FaceBook_autoRegist
	 * can store it with the account. It is only assigned in the profile callback, so a call to
	 * FaceBook_autoRegist from elsewhere stores whatever the last login left, or null.
	 */
	private static String nick_name;
	/**
	 * The launching activity, passed on as context to FaceBook_autoRegist after this dialog has
	 * already been dismissed.
	 */
	private Activity payContent;
    /**
     * Gets the result of each step started from this dialog's WebView. onBackPressed reports to
     * TalsaRenLemonLoginCenter.ilemonLoginCenterListener instead.
     */
    private TalsaRen.ILemonLoginCenterListener IfacebookLoginListener;
    private FrameLayout mContent;
    private WebView mWebView;
    /**
     * Shown at each page start and hidden at each page finish, so it covers every navigation, not
     * only the first.
     */
    private ProgressDialog mSpinner;
	/**
	 * Makes the WebView fill its LinearLayout container in both directions.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	
	/**
	 * Only stores the activity and the listener. The views are built in onCreate, so the authorize
	 * page starts loading when the dialog is first shown, not when it is constructed.
	 */
	public TalsaRenLemonFaceBookHttpAuthorizationObject(Activity context,TalsaRen.ILemonLoginCenterListener fb_LoginListener){
		
		super(context, android.R.style.Theme_Material_Light);
		payContent = context;
		IfacebookLoginListener = fb_LoginListener;
	}

	

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // requestWindowFeature has to run before any content is added to the window, so it comes
        // before addContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        // The WebView is put into mContent and starts loading before mContent is attached to the
        // window.
        setUpWebView();
        TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+ ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    }
	/**
	 * Builds the WebView, hooks in TYWebViewClient so redirects can be caught, and starts the
	 * authorize request.
	 */
	private void setUpWebView() {
        Context myApp = getContext();
        LinearLayout webViewContainer = new LinearLayout(myApp);
        mWebView = new WebView(myApp);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // Stays hidden until onPageFinished makes it visible, so the spinner is all the user sees
        // during the first load.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// The authorize query carries the app id, the redirect URI that onPageStarted later
		// matches, and the email scope. TalsaRenUtil.encodeUrl turns the Bundle into the query
		// string that is appended to fb_Token.
		Bundle parameters = new Bundle();
		parameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
		parameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
		parameters.putString("scope", "email");
		mWebView.loadUrl(TalsaRenHttpConstant.fb_Token+TalsaRenUtil.encodeUrl(parameters));
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}
	
	/**
	 * Drives the login flow from page events: start of a page, end of a page, load errors and
	 * certificate errors.
	 */
	private class TYWebViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every navigation itself, so the redirect to
			// the callback URI still reaches onPageStarted, where it is caught.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the dialog closes first, then the handler gets code 4 and the
			// listener gets status -1.
			TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
			Message exception_msg = new Message();
			exception_msg.what = 4;
			TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
			IfacebookLoginListener.onComplete("facebook",-1, "Network error.", "");
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", url + "开始加载界面。。。。。");
			mSpinner.show();
			// The OAuth redirect carries the code that is exchanged for an access token
			if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {
					// Loading stops here, so the callback URI itself is never rendered in the
					// view.
					view.cancelLongPress();
					view.stopLoading();
					// This is null when the redirect has no code parameter. The background thread
					// only does anything when it is present.
					final String code = Uri.parse(url).getQueryParameter("code");
					Log.e(TAG, TalsaRenHttpConstant.fb_ACCESS_TOKEN);
					// The dialog is dismissed before the network work starts. Later steps use
					// payContent and the listener field, not the dialog's views.
					TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
					
				    // onPageStarted runs on the UI thread, and HttpsPost below blocks, so the
				    // token exchange runs on its own thread.
				    new Thread() {
						@SuppressWarnings("unused")
						public void run() {
							if (code != null) {
									Bundle parameters1 = new Bundle();
									parameters1.putString("client_id", TalsaRenAdstrack.AppId_fb);
									parameters1.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
									parameters1.putString("client_secret", TalsaRenAdstrack.APPSecret_fb);
									
									// The token URL is fb_ACCESS_TOKEN, then the encoded
									// client_id, redirect_uri and client_secret, then the code
									// appended as is. For code "abc" the URL ends in "&code=abc".
									// The body is empty.
									String result=TalsaRenHttpsUtil.HttpsPost(TalsaRenHttpConstant.fb_ACCESS_TOKEN+TalsaRenUtil.encodeUrl(parameters1)+"&code="+code,"");
									
									Log.e("Https地址", TalsaRenHttpConstant.fb_ACCESS_TOKEN);
									String fBaccess_token="";
									// A null or non-JSON result, or a reply without access_token,
									// throws here. That is reported as status -1 with the
									// exception message, and the flow stops.
									try {
										JSONObject json = new JSONObject(result);
										fBaccess_token = json.getString("access_token");
									} catch (Exception e) {
										Log.e(TAG, "FBtoken-Exception="+e.getMessage());
										Message exception_msg = new Message();
										exception_msg.what = 4;
										TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
										IfacebookLoginListener.onComplete("facebook",-1, e.getMessage(), "");
										return;
									}
									
									// Stored statically, so the profile callback below and later
									// code can read the token back.
									TalsaRenAdstrack.FBaccess_token = fBaccess_token;
									
									Bundle parameters = new Bundle();
									parameters.putString("access_token", fBaccess_token);
									
									// The profile request sends only the access token. The error
									// mapping is -4 for a malformed URL, -2 for an I/O error and
									// -3 for file not found, the same as in FaceBook_autoRegist.
									TalsaRenHttpUtils.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_user, parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {
										@Override
										public void onMalformedURLException(MalformedURLException ex) {
											Message exception_msg = new Message();
											exception_msg.what = 4;
											TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
											IfacebookLoginListener.onComplete("facebook",-4, ex.getMessage(), "");
										}
										@Override
										public void onIOException(IOException ex) {
											Message exception_msg = new Message();
											exception_msg.what = 4;
											TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
											IfacebookLoginListener.onComplete("facebook",-2, ex.getMessage(), "");
										}
										@Override
										public void onFileNotFoundException(FileNotFoundException ex) {
											Message exception_msg = new Message();
											exception_msg.what = 4;
											TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
											IfacebookLoginListener.onComplete("facebook",-3, ex.getMessage(), "");
										}
										@Override
										public void onComplete(String response){
											TalsaRenLogUtil.i(TAG, "FB-response:"+response);
											try {
												JSONObject json = new JSONObject(response);
												String facebookid = json.getString("id");
												nick_name = json.getString("name");
												
												// Passes the token read back from TalsaRenAdstrack,
												// which was set just before this request.
												FaceBook_autoRegist(payContent, facebookid, TalsaRenAdstrack.FBaccess_token, IfacebookLoginListener);
												
											} catch (Exception e) {
												Message exception_msg = new Message();
												exception_msg.what = 4;
												TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
												TalsaRenExceptionUtil.handle(e);
												IfacebookLoginListener.onComplete("facebook",-1, e.getMessage(), "");
											}
										}
									});
								
								}
						}
					}.start();
			}
		}
		
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        	// Each finished page hides the spinner and makes the WebView visible. The first finish
        	// is what reveals the view.
        	mSpinner.dismiss();
            TalsaRenLogUtil.i(TAG, "11111");
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }
    	@Override
        public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // Used when the primary error matches none of the cases below. For SSL_EXPIRED the
            // final text is "The certificate has expired. The page will not be loaded."
            String message = "A generic error occurred";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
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
                case SslError.SSL_DATE_INVALID:
                    message = "The date of the certificate is invalid";
                    break;
            }
            message += " The page will not be loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
	}
	
	/**
	 * Replaces the default back behaviour, which would close the dialog, with a confirmation
	 * prompt.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRenStaticParameter.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRenStaticParameter.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// On confirm the dialog is closed, status 1 with "cmd_OnBackPressed" goes to the
				// login center's static listener, not to IfacebookLoginListener, and then handler
				// code 4 is posted.
				TalsaRenLemonFaceBookHttpAuthorizationObject.this.dismiss();
				TalsaRenLemonLoginCenter.ilemonLoginCenterListener.onComplete("facebook", 1, "cmd_OnBackPressed", "");
				Message exception_msg = new Message();
				exception_msg.what = 4;
				TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
			}
		});
		// The negative button does nothing, so the user stays on the login page.
		builder.setNegativeButton(TalsaRenStaticParameter.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alert_restart_notice = builder.create();
		alert_restart_notice.show();
	}	
	
    /**
     * Registers or logs in the account with the game server, using the profile id and access
     * token. It is static and only uses its arguments and static state, so the context must stay
     * usable until the async reply arrives.
     */
    public static void FaceBook_autoRegist(final Context context,String facebookid,String access_token,final TalsaRen.ILemonLoginCenterListener facebook_listener){
    	
    	Log.i(TAG, "facebookid:"+facebookid);
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", facebookid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "facebook");
		
		// Uses TalsaRenStaticParameter.UUID when it is set, otherwise the device MAC address from
		// TalsaRenUtil.
		if(TalsaRenStaticParameter.UUID != null){
			parameters.putString("udid", TalsaRenStaticParameter.UUID);
		}else{
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		
		// safe_code takes UUID without the fallback above, so it can be null even when udid is
		// set.
		parameters.putString("safe_code", TalsaRenStaticParameter.UUID);
		parameters.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
		parameters.putString("product_id", TalsaRenStaticParameter.GAME_ID);
		parameters.putString("union_id", TalsaRenStaticParameter.UNION_ID);
		parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);
		parameters.putString("v", "Android2.1.0");
		parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
		parameters.putString("field_expand_type", "ttime");
		// The signature is the md5 of the id, the game code and the key, joined in that order. For
		// id "123" and game code "g" that is md5("123" + "g" + KEY). String.valueOf turns a null
		// id into "null".
		parameters.putString("sign", TalsaRenUtil.md5(String.valueOf(facebookid)+TalsaRenStaticParameter.GAMECODE+TalsaRenURLMessage.KEY));
		
		TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener(){
			     @Override
				public void onComplete(int code, String message, String data) {
						
					     TalsaRenLogUtil.i(TAG, "code:"+code);
						 TalsaRenLogUtil.i(TAG, "msg:"+message);
						 TalsaRenLogUtil.i(TAG, "data:"+data);
						
						Message pd_msg = new Message();
						pd_msg.what = 4;
						// Handler code 4 is posted before the status is checked, so it goes out
						// for success and failure alike.
						TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
						
						// Status 0 is success. Any other status is passed straight through to the
						// listener, with the server's message and data, in the else branch at the
						// end.
						if(code == 0){
							Message noticeMsg = new Message();
							noticeMsg.what = 7;
							noticeMsg.obj = context;
							TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
							
							TalsaRenLogUtil.i(TAG, "消失参数"+TalsaRenStaticParameter.db.select_lemonaccount().getCount());
							TalsaRenLogUtil.i(TAG, "消失参数"+TalsaRenStaticParameter.db.select_lemonaccount_Cursor().getCount());							
							TalsaRenLogUtil.i(TAG, "消失参数"+TalsaRenStaticParameter.db.select_lemonaccountTwice_Cursor().getCount());		
							// Only acts when a login popup or second-login dialog exists. With no
							// stored account, the popup is sent with handler code 1. Otherwise the
							// second dialog is sent with code 2.
							if(TalsaRenLemonLoginCenter.popup !=null || TalsaRenLemonLoginCenterTwice.dialog !=null){
							if(TalsaRenStaticParameter.db.select_lemonaccount().getCount() == 0){
								TalsaRenLogUtil.i(TAG, "让popup消失");
								Message msg = new Message();
								msg.what = 1;
								msg.obj = TalsaRenLemonLoginCenter.popup;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage( msg);
							}else if(TalsaRenStaticParameter.db.select_lemonaccount().getCount() != 0){
								TalsaRenLogUtil.i(TAG, "让dialog消失");
								Message msg = new Message();
								msg.what = 2;
								msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage( msg);
							}
						 }

							// user_id, sign, need_bind and is_regster are all required. A missing
							// key or non-JSON data lands in the catch below with status -1.
							try {
								JSONObject json_data = new JSONObject(data);
								String userid = json_data.getString("user_id");
								String token = json_data.getString("sign");
								int need_bind_str = json_data.getInt("need_bind");
								int is_regster = json_data.getInt("is_regster");
								
								// Static login state that later code reads after this callback
								// returns.
								TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
								TalsaRenStaticParameter.LOGIN_AUTH_TOKEN =  token;
								TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;
								
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("userid", userid);
								// An is_regster of 1 logs the "fb_Regist" event. Any other value
								// logs "fb_login".
								if (is_regster == 1) {
									TalsaRen.AfEvent(context, "fb_Regist", map);
								}else{
									TalsaRen.AfEvent(context, "fb_login", map);
								}

								// When need_bind is 0, user_name, mobile and twoConfirm are
								// required. An empty or "null" mobile hands the login map to the
								// handler with code 20. A twoConfirm of "1" sends the same map
								// plus the mobile with code 19. In both handler branches no
								// listener call is made here. Any other twoConfirm stores the
								// account through Datastorage and reports the server result.
								if(need_bind_str == 0){
									String user_name = json_data.getString("user_name");
									String mobile = json_data.getString("mobile");
									String twoConfirm = json_data.getString("twoConfirm");
									
									if(mobile == null || mobile.equals("null") || mobile.equals("")){
										Message msg = new Message();
										msg.what = 20;
										HashMap<String, Object> loginMap = new HashMap<String,Object>();
										loginMap.put("dbtype", "facebooksg");
										loginMap.put("userid", userid );
										loginMap.put("username", user_name);
										loginMap.put("usernames", facebookid);
										loginMap.put("userpwd", access_token);
										loginMap.put("code", code);
										loginMap.put("message", message);
										loginMap.put("data", data);
										loginMap.put("type", "facebook");
										loginMap.put("ctx", context);
										msg.obj = loginMap;
										TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
									}else if(twoConfirm != null || !twoConfirm.equals("")){
										TalsaRenLogUtil.i(TAG, "进入登录5");
										if(twoConfirm.equals("1")){
											Message msgs = new Message();
											msgs.what = 19;
											HashMap<String, Object> loginMaps = new HashMap<String,Object>();
											loginMaps.put("dbtype", "facebooksg");
											loginMaps.put("userid", userid );
											loginMaps.put("username", user_name);
											loginMaps.put("usernames", facebookid);
											loginMaps.put("userpwd", access_token);
											loginMaps.put("code", code);
											loginMaps.put("message", message);
											loginMaps.put("data", data);
											loginMaps.put("type", "facebook");
											loginMaps.put("mobile", mobile);
											loginMaps.put("ctx", context);
											msgs.obj = loginMaps;
											TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
										}else{
											TalsaRenLogUtil.i(TAG, "进入登录7");
											TalsaRenLemonLogin.Datastorage(context, "facebooksg", userid, user_name, facebookid, access_token);
											facebook_listener.onComplete("facebook", code, message, data);
										}
									}
									
								}else{
									// For any other need_bind, the account is written to both
									// local tables. The first table is inserted into when
									// isHaveLemonColumn returns true and updated when it returns
									// false. The second table is inserted into only when it is
									// empty, otherwise updated.
									if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
										TalsaRenLogUtil.i(TAG, userid);
										TalsaRenLogUtil.i(TAG, "进行插入");
										TalsaRenStaticParameter.db.insert_lemonaccount_pwd("facebook", nick_name,
												facebookid, access_token, userid);
									}else if(!TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
										TalsaRenLogUtil.i(TAG, "进行修改");
										TalsaRenStaticParameter.db.updateLemonData("facebook", nick_name, facebookid, access_token, userid);
									}
									
									if(TalsaRenStaticParameter.db.select_lemonaccountTwice().getCount() == 0){
										TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("facebook", nick_name,
												facebookid, access_token, userid);
									}else{
										TalsaRenStaticParameter.db.updateLemonDataTwice("facebook", nick_name, facebookid, access_token, userid);
									}
									
									facebook_listener.onComplete("facebook", code, message, data);
								} 
							
							} catch (Exception e) {
								Message exception_msg = new Message();
								exception_msg.what = 4;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
								TalsaRenExceptionUtil.handle(e);
								facebook_listener.onComplete("facebook",-1, e.getMessage(), "");
							}
						
						
						// Runs after the try/catch, so it is called on every status-0 reply, even
						// when parsing the data failed.
						TalsaRenADSetting.adLogin(context);
						
						}else{
							facebook_listener.onComplete("facebook", code, message, data);
						}
							
				}

				// Transport failures map the same way as in the profile request: -2 for I/O, -3
				// for file not found and -4 for a malformed URL. Each also posts handler code 4
				// first.
				@Override
				public void onIOException(IOException ex) {
					Message exception_msg = new Message();
					exception_msg.what = 4;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
					facebook_listener.onComplete("facebook",-2, ex.getMessage(), "");
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException ex) {
					Message exception_msg = new Message();
					exception_msg.what = 4;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
					facebook_listener.onComplete("facebook",-3, ex.getMessage(), "");
				}

				@Override
				public void onMalformedURLException(MalformedURLException ex) {
					Message exception_msg = new Message();
					exception_msg.what = 4;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
					facebook_listener.onComplete("facebook",-4, ex.getMessage(), "");
				}
				
		});
	}
};
