/*
 * Builds and posts one login request for the saved account on the returning-user screen. The
 * endpoint, the fields and the response listener are chosen by
 * TalsaRenLemonLoginCenterTwice.person_type. The account is read from static fields of
 * TalsaRenLemonLoginCenterTwice (person_type, person_name, person_pwd, person_nick, db_name). When
 * person_type is unset, the stored default account from TalsaRenStaticParameter.db fills those
 * fields first. Lemon accounts post a username and password to API_LOGIN_URL. Guest and the four
 * social types post a mob_id and an md5 sign to API_FREGIST_URL. Every request is asynchronous.
 * The spinner shown at the top stays up after onClick returns, and in this method only the what 4
 * messages are sent to take it down.
 */
package com.quavoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.util.HashMap;

/**
 * Login button of the returning-user screen: sends the login request that fits the type of the
 * account shown (lemon, guest, facebook, googleplus, facebooksg, googlesg).
 */
class SavedAccountLoginClickListener
  implements View.OnClickListener
{
  /**
   * The tag is the returning-user screen's, so this listener's logs appear under that screen's
   * tag.
   */
  private static final String TAG = "TalsaRenLemonLoginCenterTwice";
  private final Context context;
  /**
   * Only the lemon branch uses it, handing it to LemonLoginRequestListener. The other response
   * listeners get no popup.
   */
  private final PopupWindow popupLogin;
  private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
  SavedAccountLoginClickListener(Context context, PopupWindow popupLogin, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
	  this.context = context;
	  this.popupLogin = popupLogin;
	  this.lemonloginCenterListener = lemonloginCenterListener;
  }
	public void onClick(View v){
		// The spinner is shown before the account is resolved, so the no-account path and the
		// guest bind path below must send what 4 to take it down.
		TalsaRenStaticParameter.mSpinner.show();
		TalsaRenLogUtil.i(TAG, "person_type1:" + TalsaRenLemonLoginCenterTwice.person_type);
		if(TalsaRenLemonLoginCenterTwice.person_type==null){
			// no account selected yet: fall back to the stored default account
			HashMap<String, String> map_nick = new HashMap<String, String>();
			// The keys type, nick, name and pwd are copied into the shared static fields. While
			// those fields stay set, a later tap skips this database read.
			map_nick = TalsaRenStaticParameter.db.select_lemonaccountTwiceNick();
			TalsaRenLemonLoginCenterTwice.person_type=map_nick.get("type");
			TalsaRenLemonLoginCenterTwice.person_nick=map_nick.get("nick");
			TalsaRenLemonLoginCenterTwice.person_name=map_nick.get("name");
			TalsaRenLemonLoginCenterTwice.person_pwd=map_nick.get("pwd");
			TalsaRenLogUtil.i(TAG, "默认："+TalsaRenLemonLoginCenterTwice.person_type);
			TalsaRenLogUtil.i(TAG, "默认："+TalsaRenLemonLoginCenterTwice.person_nick);
			TalsaRenLogUtil.i(TAG, "默认："+TalsaRenLemonLoginCenterTwice.person_name);
		}
		TalsaRenLogUtil.i(TAG, "person_type2:" + TalsaRenLemonLoginCenterTwice.person_type);
		// person_type is non-null only if it was already set or the default lookup above found a
		// type. The final else handles the case where neither happened.
		if(TalsaRenLemonLoginCenterTwice.person_type!=null){
			if(TalsaRenLemonLoginCenterTwice.lemontextView.getText().toString().trim()==null){
				 Message exception_msg = new Message();
			        exception_msg.what = 4;
			        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
			}
			// Lemon accounts log in by name and password at API_LOGIN_URL. db_name decides which
			// stored value is sent as the username.
			if(TalsaRenLemonLoginCenterTwice.person_type.equals("lemon")){
				Bundle params = new Bundle();
				// With db_name "guest" the old guest mode applies and person_nick is sent as the
				// username; otherwise person_name is sent. For example, nick "g123" under db_name
				// "guest" posts username=g123.
				if(TalsaRenLemonLoginCenterTwice.db_name.equals("guest")){
					TalsaRenLogUtil.i(TAG, "无法从本地拿到快速登录信息，启用旧版游客登录模式");
					params.putString("username", TalsaRenLemonLoginCenterTwice.person_nick);
					params.putString("password", TalsaRenLemonLoginCenterTwice.person_pwd);
				}else {
					TalsaRenLogUtil.i(TAG, "db_userid="+TalsaRenLemonLoginCenterTwice.person_name);
					params.putString("username", TalsaRenLemonLoginCenterTwice.person_name);
					params.putString("password", TalsaRenLemonLoginCenterTwice.person_pwd);
				}
				// udid falls back to the device MAC address when UUID is null. safe_code below
				// takes UUID as it is, with no fallback.
				if(TalsaRenStaticParameter.UUID!=null){
					params.putString("udid", TalsaRenStaticParameter.UUID);
				}else{
					String macAddress = TalsaRenUtil.getLocalMacAddress(context);
					params.putString("udid", macAddress);
				}
				params.putString("safe_code", TalsaRenStaticParameter.UUID);
				params.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
				params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
				params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
				params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
				params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
				params.putString("v", "Android2.1.0");
				params.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
				params.putString("field_expand_type", "ttime");
				// The call returns at once. LemonLoginRequestListener receives the response later
				// and also gets popupLogin.
				TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_LOGIN_URL, params, "POST",
						new LemonLoginRequestListener(context, popupLogin, lemonloginCenterListener));
			}else if(TalsaRenLemonLoginCenterTwice.person_type.equals("guest")){
				Bundle params = new Bundle();
				// In the old guest mode no guest login is attempted. A toast asks the player to
				// bind the account and the bind popup opens instead.
				if(TalsaRenLemonLoginCenterTwice.db_name.equals("guest")){
					TalsaRenLogUtil.i(TAG, "无法从本地拿到快速登录信息，启用旧版游客登录模式");
					Toast.makeText(context, "因版本更新，請綁定賬號之後繼續操作！", Toast.LENGTH_SHORT).show();
					// The bind screen gets the login centre's static listener, not this object's
					// lemonloginCenterListener.
					TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
					// 先绑定账号：不发游客登录请求，关闭进度条
					Message exception_msg = new Message();
					exception_msg.what = 4;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
					// Returning here skips the request below. Without the return, a request with
					// no mob_id or sign would still be posted.
					return;
				}else{
					TalsaRenLogUtil.i(TAG, "db_userid="+TalsaRenLemonLoginCenterTwice.person_name);
					params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
					// sign is the md5 of person_name, GAMECODE and KEY joined with no separator.
					// With person_name "u1" and GAMECODE "gc", the hashed string is "u1gc"
					// followed by KEY. The social branches below compute sign the same way.
					params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name+TalsaRenStaticParameter.GAMECODE+TalsaRenURLMessage.KEY));
				}
				// Guest and social requests carry the local IP; the lemon request does not.
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				if(TalsaRenStaticParameter.UUID!=null){
					params.putString("udid", TalsaRenStaticParameter.UUID);
				}else{
					String macAddress = TalsaRenUtil.getLocalMacAddress(context);
					params.putString("udid", macAddress);
				}
					params.putString("safe_code", TalsaRenStaticParameter.UUID);
					params.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
					params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
					params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
					params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
					params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
					// Only the guest request sends the version under clientVersion. Every other
					// branch posts to the same API_FREGIST_URL but uses v.
					params.putString("clientVersion", "Android2.1.0");
					params.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
					params.putString("field_expand_type", "ttime");
					// Guest login shares API_FREGIST_URL with the social logins. Only the fields
					// and GuestLoginRequestListener differ.
					TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, params, "POST",
							new GuestLoginRequestListener(context, lemonloginCenterListener));
			}else if(TalsaRenLemonLoginCenterTwice.person_type.equals("facebook")){
				TalsaRenStaticParameter.mSpinner.show();
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				// For social accounts, person_name holds the id sent as mob_id and person_pwd
				// holds the access token.
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				// Apart from expand_mark and the response listener, this request is the same,
				// field for field, as the googleplus one below.
				params.putString("expand_mark", "facebook");
				params.putString("safe_code", TalsaRenStaticParameter.UUID);
				params.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
				params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
				params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
				params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
				params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
				params.putString("v", "Android2.1.0");
				params.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
				params.putString("field_expand_type", "ttime");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name+TalsaRenStaticParameter.GAMECODE+TalsaRenURLMessage.KEY));
				TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, params, "POST",
						new FacebookLoginRequestListener(context, lemonloginCenterListener));
			}else if(TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus")){
				TalsaRenStaticParameter.mSpinner.show();
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "googleplus");
				params.putString("safe_code", TalsaRenStaticParameter.UUID);
				params.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
				params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
				params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
				params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
				params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
				params.putString("v", "Android2.1.0");
				params.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
				params.putString("field_expand_type", "ttime");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name+TalsaRenStaticParameter.GAMECODE+TalsaRenURLMessage.KEY));
				TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, params, "POST",
						new GoogleLoginRequestListener(context, lemonloginCenterListener));
			}
			else if(TalsaRenLemonLoginCenterTwice.person_type.equals("facebooksg")){
				// facebooksg sends the same fields and values as the facebook branch, including
				// expand_mark "facebook". Only FacebookSgLoginRequestListener differs.
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "facebook");
				params.putString("safe_code", TalsaRenStaticParameter.UUID);
				params.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
				params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
				params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
				params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
				params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
				params.putString("v", "Android2.1.0");
				params.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
				params.putString("field_expand_type", "ttime");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name+TalsaRenStaticParameter.GAMECODE+TalsaRenURLMessage.KEY));
				TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, params, "POST",
						new FacebookSgLoginRequestListener(context, lemonloginCenterListener));
			}
			else if(TalsaRenLemonLoginCenterTwice.person_type.equals("googlesg")){
				// googlesg likewise matches the googleplus request field for field, with
				// expand_mark "googleplus". It differs only in GoogleSgLoginRequestListener.
				TalsaRenStaticParameter.mSpinner.show();
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "googleplus");
				params.putString("safe_code", TalsaRenStaticParameter.UUID);
				params.putString("udid2", TalsaRenStaticParameter.LMGooggleID);
				params.putString("product_id", TalsaRenStaticParameter.GAME_ID);
				params.putString("union_id", TalsaRenStaticParameter.UNION_ID);
				params.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);
				params.putString("game_code", TalsaRenStaticParameter.GAMECODE);
				params.putString("v", "Android2.1.0");
				params.putString("user_lang", TalsaRenStaticParameter.USER_LANG);
				params.putString("field_expand_type", "ttime");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name+TalsaRenStaticParameter.GAMECODE+TalsaRenURLMessage.KEY));
				TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, params, "POST",
						new GoogleSgLoginRequestListener(context, lemonloginCenterListener));
			}
		}else{
			// No account type was found, so no request goes out. what 4 is sent instead so the
			// spinner from the top of onClick does not stay up.
			Message exception_msg = new Message();
	        exception_msg.what = 4;
	        TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		}
	}
}
