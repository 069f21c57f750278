/*
 * Shows an account-login popup, checks the typed account and password, and posts them with device
 * and channel identifiers to the login endpoint. It then routes the reply either to the shared
 * TalsaRenStaticParameter handler as Message objects or to the listener's onComplete. State is
 * shared only through static fields: the handler, database, spinner and ids on
 * TalsaRenStaticParameter, plus the two fields here holding the last popup built. Datastorage runs
 * after a login that needs no second confirmation and writes the credentials into the two account
 * tables.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalsaRenLemonLogin {

	private static final String TAG = "TalsaRenLemonLoginCenterLogin";
	/**
	 * Both static fields are overwritten on every call of TalsaRenLemonlogin. The click listeners
	 * read popup_login when clicked, so a second call before a click hands the newer popup to the
	 * handler.
	 */
	static View rootViewLogin;
	static PopupWindow popup_login;

	/**
	 * 账号登录界面
	 */
	public static void TalsaRenLemonlogin(final Context ctx, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {

		TalsaRenLogUtil.i(TAG, "进入登录");
		
		/********************** Android 标准弹窗操作 ******************************/

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout and view ids are resolved by name at runtime through TalsaRenRhelper rather than
		// through R constants; the null parent is fine because the PopupWindow hosts the view.
		rootViewLogin = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(ctx, "com_funapps_skinlayout_login"), null);
		// Passing true makes the popup focusable, which the EditTexts need in order to take
		// keyboard input; WRAP_CONTENT sizes it to the inflated layout.
		popup_login = new PopupWindow(rootViewLogin, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// ADJUST_PAN shifts the popup above the soft keyboard instead of resizing it, and
		// INPUT_METHOD_NEEDED asks for the keyboard to be allowed over the popup.
		popup_login.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_login.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_login.setFocusable(true);
		popup_login.setBackgroundDrawable(null);
		popup_login.showAtLocation(rootViewLogin, Gravity.CENTER, 0, 0);

		final EditText edtAccount = (EditText) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(ctx, "lemonloginaccount"));

		final EditText edtPassword = (EditText) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(ctx, "lemonloginpassword"));


		Button loginsubmit = (Button) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(ctx, "lemonloginsubmit"));

		Button lemonloginback = (Button) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(ctx, "lemonloginback"));
		ImageView root1_logo = (ImageView) rootViewLogin.findViewById(TalsaRenRhelper.getIdResIDByName(ctx, "root1_logo"));
		
		// For the two listed game ids the logo is left as laid out. For any other id, only the
		// languages zh-tw and zh-tw5 swap the background, and every other language keeps the
		// layout default.
		if (!TalsaRenStaticParameter.GAME_ID.equals("320018") && !TalsaRenStaticParameter.GAME_ID.equals("320019")) {
			TalsaRenLogUtil.i(TAG, "进入登录选择logo");
			if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw")) {
				root1_logo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(ctx, "com_talsaren_tw_head"));
			} else if (TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5")) {
				root1_logo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(ctx, "com_funapps__headimage"));
			}
		}

		/************************** 多语言处理 **********************************/

		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(ctx, loginsubmit);

		// Hints come from the language manager, so the same layout serves every supported
		// language.
		edtAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(ctx));

		edtAccount.setTextColor(TalsaRenRhelper.getColorResIDByName(ctx, "colss"));
		edtAccount.setHintTextColor(TalsaRenRhelper.getColorResIDByName(ctx, "colss"));

		edtPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(ctx));

		edtPassword.setTextColor(TalsaRenRhelper.getColorResIDByName(ctx, "colss"));
		edtPassword.setHintTextColor(TalsaRenRhelper.getColorResIDByName(ctx, "colss"));

		/*******************************************************************************/

		lemonloginback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭登录界面，返回登录中心
				{
					// The popup is handed to the shared handler as what=1 rather than handled
					// here; a successful login sends the same message.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = popup_login;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
				}
				
				// The count of saved accounts picks the next screen. Zero opens the first login
				// center with the listener stored on TalsaRenLemonLoginCenter, not the one passed
				// in. Otherwise an already built Twice dialog is reshown, or a new one is built
				// with this listener.
				int count = TalsaRenStaticParameter.db.count_lemonaccount();
				if (count == 0) {

					// 如果没有用户登录，这个按钮就可以清掉当前的登录框，然后进入到第一个界面
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(ctx, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);

				} else if (count != 0) {

					// 如果有用户登录，那么在这里将会进入到快速登录。

					if (TalsaRenLemonLoginCenterTwice.dialog != null) {
						TalsaRenLemonLoginCenterTwice.dialog.show();

					} else {

						TalsaRenLemonLoginCenterTwice.lemonLoginCenter(ctx, lemonloginCenterListener);
					}
				}

			}
		});

		loginsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Field values are read at click time, so edits made after the popup opened are
				// included.
				final String username = edtAccount.getText().toString();
				final String userpwd = edtPassword.getText().toString();
				
				// An empty password shows the same account-is-null message as an empty account, so
				// the user gets no separate password prompt.
				if (!TextUtils.isEmpty(username)) {
					if (!TextUtils.isEmpty(userpwd)) { 
						
						// Except for the two listed game ids, the account must pass isEmail; a
						// failure returns before the spinner is shown or any request is made.
						if(!TalsaRenStaticParameter.GAME_ID.equals("320006") && !TalsaRenStaticParameter.GAME_ID.equals("320011")){
							if(TalsaRenUtil.isEmail(username) == false){
								TalsaRenMyToast.showMessage(ctx, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(ctx));
								return;
							}
						}

						// The spinner is shown before the request. Every request callback below
						// sends a what=4 message to the handler first.
						TalsaRenStaticParameter.mSpinner.show();
						Bundle parameters = new Bundle();

						parameters.putString("username", username);// 用户名
						parameters.putString("password", userpwd);// 密码
						// When UUID is null the MAC address stands in as udid, while safe_code is
						// still filled from UUID.
						if (TalsaRenStaticParameter.UUID != null) {
							parameters.putString("udid", TalsaRenStaticParameter.UUID);// udid
						} else {
							parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(ctx));// udid
						}
						parameters.putString("udid2", TalsaRenStaticParameter.LMGooggleID);// udid
						parameters.putString("product_id", TalsaRenStaticParameter.GAME_ID);// 游戏ID
						parameters.putString("union_id", TalsaRenStaticParameter.UNION_ID);// 渠道ID
						parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);// 子渠道ID
						parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);// 游戏KEY
						parameters.putString("safe_code", TalsaRenStaticParameter.UUID);//安全验证码
						parameters.putString("v", "Android2.1.0");
						parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
						parameters.putString("field_expand_type", "ttime");

						/************************** 登录请求 ***********************************/
						
						TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_LOGIN_URL, parameters, "POST", new TalsaRen.IRequestListener() {

							@Override
							public void onMalformedURLException(final MalformedURLException ex) {
								Message exception_msg = new Message();
								exception_msg.what = 4;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
								
								// Transport failures reach the listener with fixed codes and empty
								// data: malformed URL -4, IO -2, file not found -3.
								lemonloginCenterListener.onComplete("login", -4, ex.getMessage(), "");

							}

							@Override
							public void onIOException(final IOException ex) {
								Message exception_msg = new Message();
								exception_msg.what = 4;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
								
								lemonloginCenterListener.onComplete("login", -2, ex.getMessage(), "");

							}

							@Override
							public void onFileNotFoundException(final FileNotFoundException ex) {
								Message exception_msg = new Message();
								exception_msg.what = 4;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
								
								lemonloginCenterListener.onComplete("login", -3, ex.getMessage(), "");

							}
							@Override
							public void onComplete(final int code, final String message, final String data) {

								Message pd_msg = new Message();
								pd_msg.what = 4;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
								TalsaRenLogUtil.i(TAG, "进入登录2");
								// Code 0 triggers the ad login and hands the popup to the handler.
								// A non-zero code only toasts the server message, yet parsing
								// below still runs in both cases.
								if (code == 0) {
									TalsaRenADSetting.adLogin(ctx);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = popup_login;
									TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
									
								} else {
									TalsaRenMyToast.showMessage(ctx, message);
								}


								try {

									// getString throws if any of user_id, sign, mobile or
									// twoConfirm is missing, and parseJson may fail on bad data.
									// Either way control lands in the catch, which sends another
									// what=4 and logs; the listener is then not called.
									JSONObject jsonObject = TalsaRenUtil.parseJson(data);
									final String userid = jsonObject.getString("user_id");
									final String token = jsonObject.getString("sign");
									final String mobile = jsonObject.getString("mobile");

									final String twoConfirm = jsonObject.getString("twoConfirm");

									// The auth globals are set before any mobile branching, so
									// they hold this reply's values on every path that gets past
									// parsing.
									TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
									TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
									TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;

									TalsaRenLogUtil.i(TAG, "进入登录3");

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("userid", userid);
									TalsaRen.AfEvent(ctx, "lemon_login",map);
									
									/********************** mobile 电话处理 ******************************/
									
									if (mobile != null && !mobile.equals("null") && !mobile.equals("")) {
										if (twoConfirm != null || !twoConfirm.equals("")) {

											TalsaRenLogUtil.i(TAG, "进入登录5");
											// twoConfirm "1" defers the rest to the handler as
											// what=19, with the context, the mobile number and the
											// raw reply in the map. Any other value saves the
											// account right away and reports success to the
											// listener.
											if (twoConfirm.equals("1")) {

												Message msgs = new Message();
												msgs.what = 19;

												// The username is stored under both "username" and
												// "usernames", mirroring the two username arguments
												// Datastorage takes.
												HashMap<String, Object> loginMaps = new HashMap<String, Object>();
												loginMaps.put("dbtype", "lemon");
												loginMaps.put("userid", userid);
												loginMaps.put("username", username);
												loginMaps.put("usernames", username);
												loginMaps.put("userpwd", userpwd);
												loginMaps.put("code", code);
												loginMaps.put("message", message);
												loginMaps.put("data", data);
												loginMaps.put("type", "login");
												loginMaps.put("mobile", mobile);
												loginMaps.put("ctx", ctx);
												msgs.obj = loginMaps;
												TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);

											} else {

												TalsaRenLogUtil.i(TAG, "进入登录7");
												
												Datastorage(ctx, "lemon", userid, username, username, userpwd);
												
												lemonloginCenterListener.onComplete("login", code, message, data);

											}

										}

									} else {

										// Without a mobile, the popup goes to the handler as
										// what=1, followed by a what=20 message whose map matches
										// the what=19 one minus "mobile". The listener is not
										// called on this path.
										Message msgs = new Message();
										msgs.what = 1;
										msgs.obj = popup_login;
										TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
										
										Message msg = new Message();
										msg.what = 20;
										
										HashMap<String, Object> loginMap = new HashMap<String, Object>();
										loginMap.put("dbtype", "lemon");
										loginMap.put("userid", userid);
										loginMap.put("username", username);
										loginMap.put("usernames", username);
										loginMap.put("userpwd", userpwd);
										loginMap.put("code", code);
										loginMap.put("message", message);
										loginMap.put("data", data);
										loginMap.put("type", "login");
										loginMap.put("ctx", ctx);
										msg.obj = loginMap;
										TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);

									}
									/********************************************************************/

								} catch (Exception e) {
									{
										Message exception_msg = new Message();
										exception_msg.what = 4;
										TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
									}
									TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
								}
						      }				
						
					        });
					}else{
						TalsaRenMyToast.showMessage(ctx, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(ctx));
					}
				} else {
					TalsaRenMyToast.showMessage(ctx, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(ctx));
				}
			}
		});
	}
	
	/**
	 * 登录成功后保存账号信息
	 */
	public static void Datastorage(Context ctx,String type,String userid,String username,String usernames,String userpwd){
		// 用户尚未同意用户协议时，弹出用户协议
		boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(ctx,userid);
		// The agreement flag is looked up per userid. The notice is shown only when this user has
		// not agreed and the show-after-login switch is on; the account is saved either way.
		TalsaRenLogUtil.i(TAG, "当前用户的userId："+userid);
		TalsaRenLogUtil.i(TAG, "当前用户的UserAgree："+flag);
		if(flag == false && TalsaRenUserAgreeShow.useragree_showin_loginafter){
			TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(ctx, userid);
		}
		
		// The second condition is the exact negation of the first, so exactly one of
		// insert_lemonaccount_pwd or updateLemonData runs for each call.
		if (TalsaRenStaticParameter.db.isHaveLemonColumn(userid)) {
			TalsaRenStaticParameter.db.insert_lemonaccount_pwd(type,username,usernames, userpwd,userid);
			
		}else if (!TalsaRenStaticParameter.db.isHaveLemonColumn(userid)) {
			TalsaRenStaticParameter.db.updateLemonData(type,username,usernames, userpwd,userid);
			
		}
		// The second table is inserted into only while it has no rows; from then on each login
		// updates it with the same five values.
		if(TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0){
			TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice(type,username,usernames, userpwd,userid);
		}else{
			TalsaRenStaticParameter.db.updateLemonDataTwice(type,username,usernames, userpwd,userid);
		}
	}

}
