/*
 * Handles the server reply to an account login started from a PopupWindow. Every reply first posts
 * message 4 to the shared TalsaRenHandler, and a nonzero code shows a toast and is forwarded
 * unchanged with type "login". On code 0, messages 2 and 7 are posted, the payload fills the
 * static LOGIN_AUTH_* fields and a lemon_login event is sent. The mobile and twoConfirm fields
 * then choose between posting messages 1 and 20, posting message 19, or saving through Datastorage
 * and reporting success. There is no user-agreement check or need_bind lookup here; processing
 * errors report -1, and transport callbacks -2, -3 and -4.
 */
package com.quavoto;

import android.content.Context;
import android.os.Message;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenStaticParameter;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.authorization.TalsaRenLemonLogin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 账号登陆请求的回调
 *
 */
class LemonLoginRequestListener implements TalsaRen.IRequestListener
{
	/**
	 * Used for the toast, analytics, Datastorage and adLogin, and carried by message 7 and the
	 * "ctx" map entries.
	 */
	private final Context context;
	/**
	 * Only used as the object of message 1 on the no-mobile path.
	 */
	private final PopupWindow popupLogin;
	
	LemonLoginRequestListener(
			final Context context,
			final PopupWindow popupLogin,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener)
	{
		super();
		this.context = context;
		this.popupLogin = popupLogin;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}
	@Override
	public void onComplete(final int code, final String message,
			final String data)
	{
		
		// Sent before the code is examined, so both outcomes post it; the catch posts a second one
		// on a processing error.
		final Message pd_msg =new Message();
		pd_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(pd_msg);
		if(code != 0)
		{
			TalsaRenMyToast.showMessage(context,"");
		}
		
		if(code == 0)
		{
			// Messages 2 (with the shared dialog) and 7 (with this context) precede parsing, so an
			// invalid payload still sends both.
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
				//服务器返回登陆成功的数据，解析json
				JSONObject jsonObject = TalsaRenUtil.parseJson(data);
				//接入方返回的userid和token
				final String userid = jsonObject.getString("user_id");
				// user_id and sign reach the statics before mobile and twoConfirm are read; if
				// either of those keys is missing, the catch runs with the new id and token set
				// but LOGIN_AUTH_DATA not yet updated.
				final String token =jsonObject.getString("sign");
				//全局变量对应登陆返回值的数据
				TalsaRenStaticParameter.LOGIN_AUTH_USERID =userid;
				//全局token赋值
				TalsaRenStaticParameter.LOGIN_AUTH_TOKEN=token;
				//从服务器返回数据中获取手机号字符串
				final String mobile = jsonObject.getString("mobile");
				final String twoConfirm = jsonObject.getString("twoConfirm");
				//全局变量对应登陆返回值的数据
				TalsaRenStaticParameter.LOGIN_AUTH_DATA =data;
				final Map<String,Object> map = new HashMap();
				map.put("userid", userid);
				// Sent only after all four keys were read, so a payload missing any of them
				// records no event.
				TalsaRen.AfEvent(context, "lemon_login", map);
				
				// Java null, the text "null" or an empty mobile posts message 1 with the popup and
				// then message 20; the listener is not called on this path.
				if (mobile == null || mobile.equals("null") || mobile.equals(""))
				{
					// 直接登陆
					// 获取用户数据，进行token验证
					final Message msgs= new Message();
					msgs.what=1;
					msgs.obj=popupLogin;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
					
					final Message msgss =new Message();
					msgss.what=20;
					final HashMap<String,Object> loginMap =new HashMap<String,Object>();
					// Unlike the Google listeners, dbtype comes from the saved person_type and
					// both username and usernames hold the saved person_name; code, message, data,
					// type "login" and the context complete the map.
					loginMap.put("dbtype",TalsaRenLemonLoginCenterTwice.person_type);
					loginMap.put("userid",userid);
					loginMap.put("username",TalsaRenLemonLoginCenterTwice.person_name);
					loginMap.put("usernames",TalsaRenLemonLoginCenterTwice.person_name);
					loginMap.put("userpwd",TalsaRenLemonLoginCenterTwice.person_pwd);
					loginMap.put("code",code);
					loginMap.put("message",message);
					loginMap.put("data",data);
					loginMap.put("type","login");
					loginMap.put("ctx",context);
					msgss.obj=loginMap;
					TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgss);
				
				}
				else
				{
					//需要二次开启
					if(twoConfirm !=null||!twoConfirm.equals(""))
					{
						TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录5");
						// Example: twoConfirm "1" posts message 19 with the same keys plus the
						// mobile; "0" saves through Datastorage with person_type and person_name
						// twice, then reports code 0.
						if(twoConfirm.equals("1"))
						{
							final Message msgs =new Message();
							msgs.what=19;
							final HashMap<String,Object> loginMaps =new HashMap<String,Object>();
							loginMaps.put("dbtype",TalsaRenLemonLoginCenterTwice.person_type);
							loginMaps.put("userid",userid);
							loginMaps.put("username",TalsaRenLemonLoginCenterTwice.person_name);
							loginMaps.put("usernames",TalsaRenLemonLoginCenterTwice.person_name);
							loginMaps.put("userpwd",TalsaRenLemonLoginCenterTwice.person_pwd);
							loginMaps.put("code",code);
							loginMaps.put("message",message);
							loginMaps.put("data",data);
							loginMaps.put("type","login");
							loginMaps.put("mobile",mobile);
							loginMaps.put("ctx",context);
							msgs.obj=loginMaps;
							TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msgs);
						}else
						{
							TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "进入登录7");
							//获取用户数据，进行token验证
							TalsaRenLemonLogin.Datastorage(context, TalsaRenLemonLoginCenterTwice.person_type, userid, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd);
							lemonloginCenterListener.onComplete("login", code, message, data);
						}
					}
				}
				
			}catch (final Exception e)
			{
				// Posts message 4 again, logs the parse error and reports -1 with the exception
				// text and empty data.
				final Message exception_msg =new Message();
				exception_msg.what=4;
				TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
				TalsaRenUtil.logd("TalsaRenLemonLoginCenterTwice",":Parse Json error:"+ e.getMessage());
				lemonloginCenterListener.onComplete("login", -1, e.getMessage(), "");
			}
			// Runs for every code 0 after the try, including after -1 was reported.
			TalsaRenADSetting.adLogin(context);
			
		}
		else
		{
			// A failed login forwards the server's code, message and data as received.
			lemonloginCenterListener.onComplete("login", code, message, data);
		}
	}

	@Override
	public void onIOException(final IOException ex)
	{
		/**
		 * 出现IOException异常，关闭进度条
		 */
		final Message exception_msg =new Message();
		// Transport failures post message 4 and report empty data; IOException maps to -2.
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("login", -2, ex.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(final FileNotFoundException ex)
	{
		/**
		 * 出现FileNotFoundException异常，关闭进度条
		 */
		final Message exception_msg =new Message();
		// A missing resource maps to -3.
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("login", -3, ex.getMessage(), "");
	}
	@Override
	public void onMalformedURLException(final MalformedURLException ex)
	{
		/**
		 * 出现MalformedURLException异常，关闭进度条
		 */
		final Message exception_msg =new Message();
		// A malformed address maps to -4.
		exception_msg.what=4;
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(exception_msg);
		
		lemonloginCenterListener.onComplete("login", -4, ex.getMessage(), "");
	}
	
	/**
	 * Set once in the constructor; all outcomes are reported through it with type "login".
	 */
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;
}
