/*
 * Turns the server's reply to a third-party login into handler messages, stored account data and
 * results for the ILemonLoginCenterListener given at construction, always under the type
 * "facebook". On code 0 it posts UI messages and copies the user id, sign and raw reply into the
 * static LOGIN_AUTH_* fields. It then branches on need_bind, mobile and twoConfirm: two branches
 * hand a login map to the shared handler, and the others store the account and call the listener
 * directly. Stored values come from the static person_* fields of TalsaRenLemonLoginCenterTwice as
 * they stand when the reply arrives. Transport failures report -2, -3 or -4.
 */
package com.quavoto;

import android.content.Context;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 其他用户登陆授权回调函数（第三方登陆)
 *
 */
class FacebookLoginRequestListener implements TalsaRen.IRequestListener
{	
	private final Context context;
	
	FacebookLoginRequestListener(
			final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener)
	{
		super();
		this.context = context;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}

	@Override
	public void onComplete(final int code, final String message,
			final String data)
	{
		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "code:"+code);
		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "msg:"+message);
		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "data:"+data);
		//获取用户信息提示框关闭
		final Message pd_msg =new Message();
		// Posted before the code is checked, so it goes out on success and failure alike; every
		// exception path posts the same what=4 message again.
		pd_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
		
		/**
		 * 登陆授权成功回调函数，code为0表示登陆成功
		 */
		if(code == 0)
		{
			// Posted before the reply is parsed, so it and the what=7 notice below still go out
			// when parsing fails later and -1 is reported.
			final Message msg= new Message();
			msg.what=2;
			msg.obj=TalsaRenLemonLoginCenterTwice.dialog;
			TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
			
			/*通知*/
			Message noticeMsg = new Message();
			noticeMsg.what = 7;
			noticeMsg.obj = context;
			TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
			
			//服务器返回登陆成功的数据，解析json
			JSONObject json_data;
			// A missing key, a need_bind that is not an integer or an error thrown by a called
			// method all end in the catch below with code -1.
			try
			{
				json_data = new JSONObject(data);
				//接入方返回的userid和token
				final String userid =json_data.getString("user_id");
				final String token =json_data.getString("sign");
				//获得需要绑定游客ID
				final int need_bind_str = json_data.getInt("need_bind");
				//全局变量对应登陆返回值的数据
				TalsaRenStaticParameter.LOGIN_AUTH_USERID =userid;
				//全局token赋值
				TalsaRenStaticParameter.LOGIN_AUTH_TOKEN=token;
				TalsaRenStaticParameter.LOGIN_AUTH_DATA =data;
				
				//用户协议接口
				boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid);
				TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "当前用户的userId："+userid);
				TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "当前用户的UserAgree："+flag);
				//获取配置文件内容并且进行判断
				//若当前用户临时数据存在，并不需要弹出用户协议
				if(!flag)
				{
					//当前用户协议的显示时机的配置文件
					if(TalsaRenUserAgreeShow.useragree_showin_loginafter)
					{
						// Runs only when the stored agreement flag for this user id is false and
						// the show-after-login setting is on.
						TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
					}
				}
				//判断登陆方式 绑定游客ID需要特殊处理
				if(need_bind_str==0)
				{
					//普通账号登陆
						final String user_name = json_data.getString("user_name");
						
						final Map<String,Object> map = new HashMap();
						map.put("userid", userid);
						TalsaRen.AfEvent(context, "lemon_login", map);
						
						// Both keys must exist in the reply even when mobile turns out empty,
						// since getString throws on a missing key before the test below.
						final String mobile = json_data.getString("mobile");
						final String twoConfirm = json_data.getString("twoConfirm");
						
						// No phone counts as bound when mobile is null, the text "null" or empty;
						// for example "mobile":"" takes the what=20 path, where the handler gets
						// the whole login and no callback is made from here.
						if (mobile == null || mobile.equals("null") || mobile.equals(""))
						{
							// 直接登陆
							// 获取用户数据，进行token验证
							final Message msgss =new Message();
							msgss.what=20;
							final HashMap<String,Object> loginMap =new HashMap<String,Object>();
							loginMap.put("dbtype","facebooksg");
							loginMap.put("userid",userid);
							loginMap.put("username",user_name);
							loginMap.put("usernames",TalsaRenLemonLoginCenterTwice.person_name);
							loginMap.put("userpwd",TalsaRenLemonLoginCenterTwice.person_pwd);
							loginMap.put("code",code);
							loginMap.put("message",message);
							loginMap.put("data",data);
							loginMap.put("type","facebook");
							loginMap.put("ctx",context);
							msgss.obj=loginMap;
							TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgss);
							
						}
						else
						{
							//已绑定手机，判断是否需要二次开启
							if(twoConfirm !=null||!twoConfirm.equals(""))
							{
								TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录5");
								// Only the exact text "1" sends the what=19 map, which adds the
								// mobile number; any other value, such as "0", stores the account
								// and reports success at once.
								if(twoConfirm.equals("1"))
								{
									final Message msgs =new Message();
									msgs.what=19;
									final HashMap<String,Object> loginMaps =new HashMap<String,Object>();
									loginMaps.put("dbtype","facebooksg");
									loginMaps.put("userid",userid);
									loginMaps.put("username",user_name);
									loginMaps.put("usernames",TalsaRenLemonLoginCenterTwice.person_name);
									loginMaps.put("userpwd",TalsaRenLemonLoginCenterTwice.person_pwd);
									loginMaps.put("code",code);
									loginMaps.put("message",message);
									loginMaps.put("data",data);
									loginMaps.put("type","facebook");
									loginMaps.put("mobile",mobile);
									loginMaps.put("ctx",context);
									msgs.obj=loginMaps;
									TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
								}else
								{
									TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录7");
									//获取用户数据，进行token验证
									TalsaRenLemonLogin.Datastorage(context, "facebooksg", userid, user_name, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd);
									//回调登录结果
									lemonloginCenterListener.onComplete("facebook", code, message, data);
									
								}
							}
						}
				}else
				{
					//游客绑定ID处理
					final Map<String,Object> map = new HashMap();
					map.put("userid", userid);
					// Accounts with a non-zero need_bind log "fb_login" here instead of
					// "lemon_login" and skip the mobile check.
					TalsaRen.AfEvent(context, "fb_login", map);
					
					// isHaveLemonColumn(userid) chooses between the insert and the update; both
					// write type "facebook" with the static nick, name and password under this
					// user id.
					if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid))
					{
						//如果没有数据，向表中插入数据
						TalsaRenStaticParameter.db.insert_lemonaccount_pwd("facebook", TalsaRenLemonLoginCenterTwice.person_nick,TalsaRenLemonLoginCenterTwice.person_name,TalsaRenLemonLoginCenterTwice.person_pwd, userid);
					}
					else if(!TalsaRenStaticParameter.db.isHaveLemonColumn(userid))
					{
						//如果有数据，更新数据
						TalsaRenStaticParameter.db.updateLemonData("facebook", TalsaRenLemonLoginCenterTwice.person_nick,TalsaRenLemonLoginCenterTwice.person_name,TalsaRenLemonLoginCenterTwice.person_pwd, userid);
					}
					
					//lemongamesdk_lemonaccount_pwdTwice表中没有数据，插入
					if(TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0)
					{
						//插入登陆数据
						TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("facebook", TalsaRenLemonLoginCenterTwice.person_nick,TalsaRenLemonLoginCenterTwice.person_name,TalsaRenLemonLoginCenterTwice.person_pwd, userid);
					}
					else
					{
						// The second table is updated whenever it holds any row at all, since the
						// count, not the user id, picks insert or update.
						TalsaRenStaticParameter.db.updateLemonDataTwice("facebook", TalsaRenLemonLoginCenterTwice.person_nick,TalsaRenLemonLoginCenterTwice.person_name,TalsaRenLemonLoginCenterTwice.person_pwd, userid);
						
					}

					
					//回调登录结果
					lemonloginCenterListener.onComplete("facebook", code, message, data);
				}
			}
			catch (final Exception e)
			{
				// Messages posted before the try stay sent; the listener gets -1 with the
				// exception's message and empty data.
				final Message exception_msg =new Message();
				exception_msg.what=4;
				TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
				TalsaRenExceptionUtil.handle(e);
				lemonloginCenterListener.onComplete("facebook", -1, e.getMessage(), "");
			}
			
			// Runs after the try on every code-0 reply, including one just reported as -1.
			TalsaRenADSetting.adLogin(context);
			
		}
		else
		{
			// A non-zero code is passed through unchanged, with no parsing and no adLogin.
			lemonloginCenterListener.onComplete("facebook", code, message, data);
		}
	}

	/**
	 * 出现IOException异常，关闭进度条
	 */
	@Override
	public void onIOException(final IOException ex)
	{
		// Same what=4 message as at the start of onComplete, then -2; the two methods below differ
		// only in using -3 and -4.
		final Message exception_msg =new Message();
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("facebook", -2, ex.getMessage(), "");
	}
	
	/**
	 * 出现FileNotFoundException异常，关闭进度条
	 */
	@Override
	public void onFileNotFoundException(final FileNotFoundException ex)
	{
		final Message exception_msg =new Message();
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("facebook", -3, ex.getMessage(), "");
	}

	/**
	 * 出现MalformedURLException异常，关闭进度条
	 */
	@Override
	public void onMalformedURLException(final MalformedURLException ex)
	{
		final Message exception_msg =new Message();
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("facebook", -4, ex.getMessage(), "");
	}
	
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
}
