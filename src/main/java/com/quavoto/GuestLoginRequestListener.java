/*
 * Handles the server reply to a guest login. Message 4 is posted to the shared TalsaRenHandler for
 * every reply. On code 0 an ad-tracking call and messages 2 and 7 follow, the payload fills the
 * static LOGIN_AUTH_* fields, a guest_login event is sent, the user agreement may appear, and
 * need_bind picks how the account is written to the two account tables. A nonzero code shows no
 * toast, and the listener is called once at the end for both outcomes with type "guest". A
 * processing error reports -1 and returns early, skipping adLogin.
 */
package com.quavoto;

import android.content.Context;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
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
 * 游客模式登陆回调函数
 *
 */
class GuestLoginRequestListener implements TalsaRen.IRequestListener
{
	/**
	 * Used for ad tracking, analytics, preferences and adLogin, and carried by message 7.
	 */
	private final Context context;
	
	GuestLoginRequestListener(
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
		// Posted before the code is checked, so every reply sends it; the catch sends another on a
		// processing error.
		final Message pd_msg =new Message();
		pd_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
		if(code == 0)
		{
			// Runs only for code 0 and before parsing, so it fires even when the payload later
			// proves invalid.
			TalsaRenAdstrack.get_adsTrack(context, TalsaRenStaticParameter.GAME_ID, TalsaRenStaticParameter.UNION_ID, TalsaRenStaticParameter.ActionNameAutoRegist);	
			Message msg= new Message();
			msg.what=2;
			msg.obj=TalsaRenLemonLoginCenterTwice.dialog;
			TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
			
			/*通知*/
			Message noticeMsg = new Message();
			noticeMsg.what = 7;
			noticeMsg.obj = context;
			TalsaRenStaticParameter.TalsaRenHandler.sendMessage(noticeMsg);
			
			try
			{
				// A missing user_id or sign makes getString throw into the catch, which reports
				// -1.
				final JSONObject jsonObject = TalsaRenUtil.parseJson(data);
				final String userid = jsonObject.getString("user_id");
				// 接入方返回的userid和token
				final String token = jsonObject.getString("sign");

				// Set before the event and the need_bind lookup, so they hold this login's values
				// even if need_bind turns out to be unusable.
				TalsaRenStaticParameter.LOGIN_AUTH_USERID = userid;
				TalsaRenStaticParameter.LOGIN_AUTH_TOKEN = token;
				TalsaRenStaticParameter.LOGIN_AUTH_DATA = data;
				
				//afevent
				Map<String,Object> map = new HashMap();
				map.put("userid", userid);
				TalsaRen.AfEvent(context, "guest_login", map);
				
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
						TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
					}
				}
				
				// need_bind is read as text and parsed: "0" selects the account branch, any other
				// number such as "1" the guest branch, and a non-numeric value throws
				// NumberFormatException into the catch.
				final String need_bind_str = jsonObject.getString("need_bind");
				final int need_bind = Integer.parseInt(need_bind_str);
				if (need_bind == 0)
				{
					// 非游客用户
					final String user_name = jsonObject.getString("user_name");
					
					// Rows of type "lemon" use the payload user_name as both nick and name and
					// store the sign token where person_pwd would go; true from isHaveLemonColumn
					// inserts, false updates.
					if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid))
					{
						//里面还没数据
						TalsaRenStaticParameter.db.insert_lemonaccount_pwd("lemon", user_name,user_name, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
						TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "2222222");
					}
					else if(!TalsaRenStaticParameter.db.isHaveLemonColumn(userid))
					{
						//里面已经有数据了，更新token
						TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "33333333");
						TalsaRenStaticParameter.db.updateLemonData("lemon", user_name,user_name, 
								TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
					}
					
					//lemongamesdk_lemonaccount_pwdTwice表中没有数据，插入
					if(TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0)
					{
						TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "4444444");
						//插入登陆数据
						TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("lemon", user_name,user_name, 
								TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
					}
					else
					{
						TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "555555555");
						TalsaRenStaticParameter.db.updateLemonDataTwice("lemon", user_name,user_name, 
								TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
						
					}
					
				}
				else
				{
					// 游客用户
					StringBuilder sb = new StringBuilder();
					// Example: GAME_LANG "zh-tw5" and userid "123" give the nick "遊客123"; any
					// other language leaves the builder empty, so an empty nick is written.
					if(TalsaRenStaticParameter.GAME_LANG.equals("zh-tw5"))
					{
						sb.append("遊客").append(userid);
					}
					
					// Guest rows take type "guest", the built nick, the saved person_name and the
					// sign token.
					if(TalsaRenStaticParameter.db.isHaveLemonColumn(userid))
					{
						//如果没有数据，向表中插入数据
						TalsaRenStaticParameter.db.insert_lemonaccount_pwd("guest", sb.toString(),TalsaRenLemonLoginCenterTwice.person_name, TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
					}
					else if(!TalsaRenStaticParameter.db.isHaveLemonColumn(userid))
					{
						//如果有数据，更新数据
						TalsaRenStaticParameter.db.updateLemonData("guest", sb.toString(),TalsaRenLemonLoginCenterTwice.person_name,TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
					}
					
					//lemongamesdk_lemonaccount_pwdTwice表中没有数据，插入
					if(TalsaRenStaticParameter.db.count_lemonaccountTwice() == 0)
					{
						//插入登陆数据
						TalsaRenStaticParameter.db.insert_lemonaccount_pwdTwice("guest", sb.toString(),TalsaRenLemonLoginCenterTwice.person_name,TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
					}
					else
					{
						TalsaRenStaticParameter.db.updateLemonDataTwice("guest", sb.toString(),TalsaRenLemonLoginCenterTwice.person_name,TalsaRenStaticParameter.LOGIN_AUTH_TOKEN, userid);
					}
					
				}
				
			}
			catch (final Exception e)
			{
				// The return skips adLogin and the final listener call, so on a processing error
				// the listener hears only -1 with the exception text.
				final Message exception_msg =new Message();
				exception_msg.what=4;
				TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
				TalsaRenUtil.logd("TalsaRenLemonLoginCenterTwice",":Parse Json error:"
						+ e.getMessage());
				lemonloginCenterListener.onComplete("guest", -1, e.getMessage(), "");
				return;
			}
			
			// Reached only when processing finished without an exception.
			TalsaRenADSetting.adLogin(context);
			
		}
		// Runs after a successful code 0 and for any nonzero code, forwarding the server's own
		// code, message and data.
		lemonloginCenterListener.onComplete("guest", code, message, data);
	}

	/**
	 * 出现IOException异常，关闭进度条
	 */
	@Override
	public void onIOException(final IOException ex)
	{
		// Each transport callback posts message 4 and reports empty data: -2 here, -3 and -4 in
		// the two below.
		final Message exception_msg =new Message();
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("guest", -2, ex.getMessage(), "");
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
		
		lemonloginCenterListener.onComplete("guest", -3, ex.getMessage(), "");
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
		
		lemonloginCenterListener.onComplete("guest", -4, ex.getMessage(), "");
	}
	
	/**
	 * Set once in the constructor; every outcome is reported through it with type "guest".
	 */
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
}
