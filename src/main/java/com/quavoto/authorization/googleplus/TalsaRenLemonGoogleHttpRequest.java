/*
 * Registers or logs in a Google account with the game server and routes the result.
 * googlePlusAutoRegister signs and POSTs the account data. The async callback then hides the
 * progress UI and posts message codes to the shared TalsaRenHandler to refresh the login windows
 * and show notices. It stores the returned user id, token and raw data in TalsaRenStaticParameter,
 * then either hands off to the phone-binding or second-check flow, or saves the account and
 * reports through the listener. Failures report distinct codes: -1 for an unreadable reply, -2 for
 * IO, -3 for file not found and -4 for a malformed URL.
 */
package com.quavoto.authorization.googleplus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenHttpUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalsaRenLemonGoogleHttpRequest {
	private static final String TAG = "TalsaRenGoogleHttpRequest";
	/** 用Google账号向服务器自动注册并登录 **/
	public static void googlePlusAutoRegister(final Context ctx,
			final String uid, final String nick_name,
			final String access_token,
			final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener) {
		Bundle params = new Bundle();
		params.putString("mob_id", uid);
		params.putString("access_token", access_token);
		params.putString("ip", TalsaRenUtil.getLocalIpAddress(ctx));
		params.putString("expand_mark", "googleplus");
		if (TalsaRenStaticParameter.UUID != null) {
			params.putString("udid", TalsaRenStaticParameter.UUID);
		} else {
			params.putString("udid", TalsaRenUtil.getLocalMacAddress(ctx));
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
		// The signature is the MD5 of uid, the game code and URLMessage.KEY concatenated in that
		// order with no separator.
		params.putString("sign", TalsaRenUtil.md5(uid
				+ TalsaRenStaticParameter.GAMECODE + TalsaRenURLMessage.KEY));
		TalsaRenHttpUtils.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL,
				params, "POST", new TalsaRen.IRequestListener() {
					@Override
					public void onComplete(int code, String message,
							String data) {
						//发送取消Progress Handler Message
						Message pd_msg = new Message();
						pd_msg.what = 4; //取消Progress Handler的码
						// This is sent before any branch, so the progress UI is dismissed on every
						// reply, including non-zero server codes.
						TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
						
						if (code == 0) {
							int count = TalsaRenStaticParameter.db.count_lemonaccount();
							// msg.obj carries the window the handler should act on: the
							// first-login popup while no saved account exists, otherwise the
							// second login center's dialog.
							if (count == 0) {
								Message msg = new Message();
								msg.what = 1; // 加载主登陆界面
								msg.obj = TalsaRenLemonLoginCenter.popup;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);

							} else if (count != 0) { // 刷新menu的账户列表
								Message msg = new Message();
								msg.what = 2;
								msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
							}

							Message noticeMsg = new Message();// 登陆之后查询并显示公告信息
							noticeMsg.what = 7;
							noticeMsg.obj = ctx;
							TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
							//write Login Event
							try {
								// A missing user_id, sign, need_bind or is_regster key makes
								// getString/getInt throw, which lands in the catch and reports -1.
								// The refresh and notice messages have already been sent by then.
								JSONObject json_data = new JSONObject(data);
								final String userid = json_data.getString("user_id");
								final String token = json_data.getString("sign");
								final int need_bind_str = json_data.getInt("need_bind");
								final int is_regster = json_data.getInt("is_regster");
								// These are set before any branch, so they hold the new login even
								// on the binding and second-check paths, where the listener is not
								// called here.
								TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
								TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
								TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;
								Map<String,Object> map = new HashMap<String,Object>();
								map.put("userid", userid);
								// is_regster equal to 1 records a registration event; any other
								// value records a login event. Both carry the user id.
								if(is_regster == 1){
									TalsaRen.AfEvent(ctx, "gg_Regist",map);
								}else{
									TalsaRen.AfEvent(ctx, "gg_login",map);
								}
								boolean flag=TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(ctx, userid);
								TalsaRenLogUtil.i(TAG, "当前用户的userId："+userid);      
								TalsaRenLogUtil.i(TAG, "当前用户的UserAgree："+flag);  
								// The agreement notice appears only when no agreement flag is
								// stored for this user id and showing it after login is switched
								// on.
								if(!flag&&TalsaRenUserAgreeShow.useragree_showin_loginafter){
									TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(ctx, userid);
								}
								if (need_bind_str == 0) {
									String user_name = json_data.getString("user_name");
									String mobile = json_data.getString("mobile");
									String twoConfirm = json_data.getString("twoConfirm");
									// A JSON null comes back from getString as the text "null", so
									// that literal is tested alongside null and the empty string.
									if(mobile==null||mobile.equals("null")||mobile.equals("")){
										 //账号没有绑定手机，就要绑定手机，而不是直接登录
										Message msg=new Message();
										// Code 20 hands over to phone binding with a map holding
										// the account, the server reply and ctx. The listener is
										// not called on this path.
										msg.what=20;
										HashMap<String,Object> loginMap=new HashMap<String,Object>();
										loginMap.put("dbtype", "googlesg");
										loginMap.put("userid",userid);
										loginMap.put("username",user_name);
										loginMap.put("usernames", uid);
										loginMap.put("userpwd", access_token);
										loginMap.put("code", code);
										loginMap.put("message", message);
										loginMap.put("data", data);
										loginMap.put("type", "googleplus");
										loginMap.put("ctx",ctx);
										msg.obj=loginMap;
										TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
									}else{
										if(twoConfirm!=null||!twoConfirm.equals("")){
											//当twoConfirm等于1的时候就显示手机二次验证，否则就直接登录游戏
											TalsaRenLogUtil.i(TAG, "进入登录5");  
											// Only the exact string "1" starts the second check
											// (code 19, the same map plus the mobile number). Any
											// other value saves the account and completes at once.
											if(twoConfirm.equals("1")){
												Message msgs=new Message();
												msgs.what=19;
												HashMap<String,Object> loginMaps=new HashMap<String,Object>();
												loginMaps.put("dbtype", "googlesg");
												loginMaps.put("userid",userid);
												loginMaps.put("username",user_name);
												loginMaps.put("usernames", uid);
												loginMaps.put("userpwd", access_token);
												loginMaps.put("code", code);
												loginMaps.put("message", message);
												loginMaps.put("data", data);
												loginMaps.put("type", "googleplus");
												loginMaps.put("mobile", mobile);
												loginMaps.put("ctx",ctx);
												msgs.obj=loginMaps;
												TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
											}else{
												TalsaRenLogUtil.i(TAG, "进入登录7");  
												// The account is saved under type "googlesg" before
												// the listener fires.
												TalsaRenLemonLogin.Datastorage(ctx, "googlesg", userid, user_name, uid, access_token);
												googlePlusLoginListener.onComplete("googleplus", code, message,data);
											}
												
										}
									}	
								} else
								{
									//存储用户名和密码
									if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid)){
										// When isHaveLemonColumn(userid) returns true a new row is
										// inserted; otherwise the existing row is updated. Both
										// use type "googleplus" and the Google nickname.
										TalsaRenStaticParameter.db.insert_lemonaccount_pwd("googleplus", nick_name, uid, access_token, userid);
									}else {
										TalsaRenStaticParameter.db.updateLemonData("googleplus", nick_name, uid, access_token, userid);
									}							
									//在第一次登录的时候还需要把数据插入另一个数据库
									if (TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0) {
										TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("googleplus", nick_name, uid, access_token, userid);
									}else{
										TalsaRenStaticParameter.db.updateLemonDataTwice("googleplus", nick_name, uid, access_token, userid);
									}
									googlePlusLoginListener.onComplete("googleplus", code, message,data);
								}
							} catch (Exception e) {
								//发生错误取消progress Handler Message
								Message exception_msg = new Message();
								exception_msg.what = 4; //取消Progress Handler的码
								TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
								e.printStackTrace();
								// This reports -1 with the exception text and empty data, and
								// repeats the dismiss message. Execution still goes on to the
								// ad-platform login that follows.
								googlePlusLoginListener.onComplete("googleplus", -1, e.getMessage(), "");
							}
							//通知广告平台登录
							TalsaRenADSetting.adLogin(ctx);
						} else {
							// A non-zero server code skips storage, notices and the ad login, and
							// passes the server's code, message and data straight to the listener.
							googlePlusLoginListener.onComplete("googleplus",
									code, message,data);
						}
						
					}

					@Override
					public void onIOException(IOException e) {
						//发生错误取消progress Handler Message
						Message exception_msg = new Message();
						exception_msg.what = 4; //取消Progress Handler的码
						TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
						// Each transport error dismisses the progress UI and then reports its own
						// code with empty data: -2 here, -3 and -4 below.
						googlePlusLoginListener.onComplete("googleplus", -2, e.getMessage(), "");
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e) {
						//发生错误取消progress Handler Message
						Message exception_msg = new Message();
						exception_msg.what = 4; //取消Progress Handler的码
						TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
						googlePlusLoginListener.onComplete("googleplus", -3, e.getMessage(), "");
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						//发生错误取消progress Handler Message
						Message exception_msg = new Message();
						exception_msg.what = 4; //取消Progress Handler的码
						TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
						googlePlusLoginListener.onComplete("googleplus", -4, e.getMessage(), "");
					}
				});
	}
}
