/*
 * Static entry point of an Android game SDK. init stores the game's identifiers and languages in
 * TalsaRenStaticParameter, loads the notice strings, opens the database and the purchase log
 * helpers, then either requests runtime permissions or, for two listed GAME_ID values, calls
 * goInit directly, which fetches the Google advertising ID and passes the init callback on to the
 * ad-tracking request. Later calls read that shared static state: LemonPurchase picks Google Play
 * or web checkout from TalsaRenAdstrack.purchase_type, and the web methods build URLs from the
 * stored login and device fields. Listeners are stored in static fields before an Activity is
 * started, so each new call replaces the previous listener, and lemonSDKonDestory clears handlers,
 * the database and the billing helper.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.iap.googleinapp.LemonGameGooglePlayV3Activity;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogManager;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenHandlerManage;
import com.talsaren.android.utils.TalsaRenLanguageUtil;
import com.talsaren.android.utils.TalsaRenLemonPermissionUtils;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.UniversalID;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;
import com.talsaren.android.webview.purchase.TalsaRenWebviewPurchase;
import com.quavoto.event.TalsaRenAddEventLog;
import com.lemonrsa.TalsaRenTicket;
import com.sqlite.TalsaRenDBHelper;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;

/**
 * Extends Activity, yet every member shown is static and is called on the class itself.
 */
public class TalsaRen extends Activity {

	/** TAG常量 */
	private static final String TAG = "TalsaRen";
	
	/** 初始化时传入的Activity */
    public static Activity LM_ctx;
    
    
	/**
	 * Stays null until Afinit is called; init does not set it.
	 */
	public static Application application = null;	// appsflyer所需要的Application

	protected static ILoginListener LOGIN_LISTENER = null;
	// purchase_listener
	public static IPurchaseListener PURCHASE_LISTENER = null;
	
	/**
	 * Set by init to the same callback that is passed down the permission or goInit path.
	 */
	public static IInitCallbackListener initcallback = null;		//	init返回的状态

	/**
	 * Replaced on each webPersonCenter call.
	 */
	public static IWebPersonCenterListener web_Person_CenterListener = null;
	
	/**
	 * Replaced on each lemonLoginCenter call, before message 8 is posted.
	 */
	public static ILemonLoginCenterListener iLemonLoginCenterListener = null;
	
	/**
	 * init's String[] parameter of the same name shadows this field, so init leaves it untouched.
	 */
	public static IPermissions permissions = null;

	/** 各类Listener */
	// =============================================================================================
	// 接口相关
	public interface IInitCallbackListener{
		
		void onComplete(int code, String msg);
	    
	}
	
	public interface IPurchaseListener {		
		void onComplete(int code,String itemOnPayMsg);
    }
	
	public interface ILogoutListener {		
		void onComplete(int code,String logoutmsg);
    }
	
	public interface ILoginListener {		
		void onComplete(int code, String authToken, String extInfo);
    }

	/**
	 * Network callback with one success method and one method per I/O failure kind, so errors
	 * reach the listener instead of being thrown.
	 */
	public interface IRequestListener {		
		void onComplete(int code, String msg, String data);
		void onMalformedURLException(MalformedURLException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onIOException(IOException e);
    }

	public interface ILemonLoginCenterListener{
		void onComplete(String type,int code,String msg,String data);
	}
	
	public interface IPermissions {		
		void onComplete(int code);
    }
	
	public interface IRequestWithoutTicketListener {		
		void onComplete(String msg);
		void onMalformedURLException(MalformedURLException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onIOException(IOException e);
    }
	
	/**
	 * Like IRequestListener, but it delivers a TalsaRenTicket and adds a callback for JSON parse
	 * failures.
	 */
	public interface ITicketRequestListener {		
		void onComplete(TalsaRenTicket ticket);
		void onMalformedURLException(MalformedURLException e);
		void onJSONException(JSONException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onIOException(IOException e);
    }
	
	public interface IRequestUploadListener {		
		void onComplete(int code, String errCode);
    }
	
	public interface IRequestUploadFbListener {		
		void onComplete(String msg);
    }
	
	public interface ITWRequestListener {		
		void onComplete(int code, String id, String msg);
		void onMalformedURLException(MalformedURLException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onIOException(IOException e);
    }
	
	public  interface IUseragreeListener{
		
		/**
		 * Spelled oncomplete in lower case, unlike most listeners here; implementers must match
		 * this spelling.
		 */
		void oncomplete(int code,String msg);

	}
	
	public interface IWebPersonCenterListener{
		void oncomplete(int code,String webcenter);
	}

	public interface ILemonAddEventLogListener{
		/**
		 * 
		 * @param code
		 * @param message
		 */
		void onComplete(int code,String message);
	}
	
	/**
	 * Order matters here. The static parameters are set before anything reads them, and
	 * TalsaRenLanguageUtil.init() runs before the NOTICE_LANAGE strings are fetched. A null
	 * GAME_ID throws a NullPointerException at the GAME_ID check, after all other setup has
	 * already run.
	 */
	public static void init(Context context, String permissions[], String GAME_LANGUAGE, String GAME_ID, String ClientVersion, String UNION_ID,String UNION_SUB_ID, String Gamecode,String User_Language,IInitCallbackListener callback){
		
		// Used only in the log line below; webPurchase sends its own "Android2.1.0" string, so the
		// two must be changed together.
		String SDKVERSION = "2.1.0";

		TalsaRenAdstrack.adjust_resume = 0;
		
		Log.i(TAG , "Init SDK:Android" + SDKVERSION);
		TalsaRenStaticParameter.GAME_LANG = GAME_LANGUAGE; // 语言
		
		TalsaRenStaticParameter.USER_LANG = User_Language; // 语言

		TalsaRenStaticParameter.ClientVersion= ClientVersion; // 版本号

		TalsaRenStaticParameter.GAME_ID = GAME_ID; // GAME_ID

		TalsaRenStaticParameter.GAMECODE = Gamecode;

        TalsaRenStaticParameter.UNION_ID = UNION_ID;						//UNION_ID的值通过参数接收
        
        TalsaRenStaticParameter.UNION_SUB_ID = UNION_SUB_ID;					//UNION_SUB_ID的值通过参数接收 
        
        
        
        // The stored UUID is later sent as safe_code by webPersonCenter.
        TalsaRenStaticParameter.UUID = UniversalID.getUniversalID(context); 
		
		// The cast requires context to be an Activity; an Application context throws
		// ClassCastException here.
		LM_ctx = (Activity) context;

        initcallback = callback;

        
        //广告
        
        TalsaRenADSetting.adInit(context);
        

        //语言包初始化		
        TalsaRenLanguageUtil.init(); 
        
        
        //appsflyer的相关初始化
        Log.i(TAG , "appsflyer初始化");
		
 		// 初始化语言包
 		 TalsaRenStaticParameter.NOTICE_LANAGE_1 = TalsaRenLanguageUtil.getString(context, User_Language,
 				1);

 		// Indices 1 to 14 fill NOTICE_LANAGE_1 to NOTICE_LANAGE_14, each looked up for
 		// User_Language rather than GAME_LANGUAGE.
 		TalsaRenStaticParameter.NOTICE_LANAGE_2 = TalsaRenLanguageUtil.getString(context, User_Language,
 				2);
 		TalsaRenStaticParameter.NOTICE_LANAGE_3 = TalsaRenLanguageUtil.getString(context, User_Language,
 				3);
 		TalsaRenStaticParameter.NOTICE_LANAGE_4 = TalsaRenLanguageUtil.getString(context, User_Language,
 				4);
 		TalsaRenStaticParameter.NOTICE_LANAGE_5 = TalsaRenLanguageUtil.getString(context, User_Language,
 				5);
 		TalsaRenStaticParameter.NOTICE_LANAGE_6 = TalsaRenLanguageUtil.getString(context, User_Language,
 				6);
 		TalsaRenStaticParameter.NOTICE_LANAGE_7 = TalsaRenLanguageUtil.getString(context, User_Language,
 				7);
 		TalsaRenStaticParameter.NOTICE_LANAGE_8 = TalsaRenLanguageUtil.getString(context, User_Language,
 				8);
 		TalsaRenStaticParameter.NOTICE_LANAGE_9 = TalsaRenLanguageUtil.getString(context, User_Language,
 				9);
 		TalsaRenStaticParameter.NOTICE_LANAGE_10 = TalsaRenLanguageUtil.getString(context,
 				User_Language, 10);
 		TalsaRenStaticParameter.NOTICE_LANAGE_11 = TalsaRenLanguageUtil.getString(context,
 				User_Language, 11);
 		TalsaRenStaticParameter.NOTICE_LANAGE_12 = TalsaRenLanguageUtil.getString(context,
 				User_Language, 12);
 		TalsaRenStaticParameter.NOTICE_LANAGE_13 = TalsaRenLanguageUtil.getString(context,
 				User_Language, 13);
 		TalsaRenStaticParameter.NOTICE_LANAGE_14 = TalsaRenLanguageUtil.getString(context,
 				User_Language, 14);
		
        // 初始化独立URL地址
   		TalsaRenURLMessage.getUrlMessage(GAME_LANGUAGE, false); 

   		//初始化数据库		
   		TalsaRenStaticParameter.db = TalsaRenDBHelper.getInsatnce(context);
   		
   		//打印表是否真的创建
   		/////////////////////////////////////////////////////////////////////////////////////////////////////////
   		//数据库
   		boolean _lumengame = TalsaRenStaticParameter.db.tableIsExist("TABLE_NAME_LEMON_ACCOUNT");
        // The results of these table checks are only logged and never change the init flow.
        boolean _lumengametwice = TalsaRenStaticParameter.db.tableIsExist("TABLE_NAME_LEMON_ACCOUNTTWICE");
        boolean _unionconfig = TalsaRenStaticParameter.db.tableIsExist("TABLE_NAME_UNIONCONFIG");
        
        TalsaRenLogUtil.i(TAG,_lumengame);
        TalsaRenLogUtil.i(TAG,_lumengametwice);
        TalsaRenLogUtil.i(TAG,_unionconfig);
        
   		 // Second pass over the same three tables with tableIsExistNotCreateTable; its results are
   		 // logged with a "_:" prefix so they can be told apart from the first three.
   		 boolean _1lumengame = TalsaRenStaticParameter.db.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNT");
	        boolean _1lumengametwice = TalsaRenStaticParameter.db.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNTTWICE");
	        boolean _1unionconfig = TalsaRenStaticParameter.db.tableIsExistNotCreateTable("TABLE_NAME_UNIONCONFIG");
	        
	        TalsaRenLogUtil.i(TAG,"_:"+_1lumengame);
	        TalsaRenLogUtil.i(TAG,"_:"+_1lumengametwice);
	        TalsaRenLogUtil.i(TAG,"_:"+_1unionconfig);
   		 
   		/////////////////////////////////////////////////////////////////////////////////////////////////////////
   		
   		
   		//初始化日志保存文件
   		TalsaRenStaticParameter.Log_instace = TalsaRenPurchaseLogSaveToFile.getInsatnce(context);
   		
   		//初始化成单日志管理
   		TalsaRenStaticParameter.instaceManage = TalsaRenPurchaseLogManager.getInsatnce(context);

   		//初始化handler管理者
   		TalsaRenHandlerManage.TalsaRen_HandlerManage(context);
   		

   		//指定的游戏跳过权限申请，直接初始化
   		
   		if(GAME_ID.equals("1920005") || GAME_ID.equals("1921005"))
   		{
   			// These two GAME_ID values skip the permission flow; onRequestPermissions returns
   			// early for the same two values, so both lists must stay in step.
   			goInit(context,callback);
   			// Without this return the permission request below would also run for these games.
   			return;
   		}
   		
   		
   		//根据参数来申请权限
   		
   		TalsaRenLemonPermissionUtils.TalsaRenLemonpermissionutils(context, permissions, callback);
   		

	}
	
	// 此初始化方法用来申请appsflyer需要的application
	
	/**
	 * 
	 * @param application
	 */
	public static void Afinit(Application application)
	{
		// Must be called before anything reads TalsaRen.application, because init never sets it.
		TalsaRen.application = application;
	}
	
	
	
	/**
	 * 当请求完权限后的回调能产生的方法
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 * @param contexts
	 *
	 */
	public static void onRequestPermissions(int requestCode,String[] permissions, int[] grantResults,Context contexts)
	{
		// Relies on init having stored GAME_ID; for the two skipped games no permission result is
		// forwarded.
		if (TalsaRenStaticParameter.GAME_ID.equals("1920005")||TalsaRenStaticParameter.GAME_ID.equals("1921005"))
		{
			return;
		}
		// For all other games the result goes to the permission utility, which received the
		// callback from init.
		TalsaRenLemonPermissionUtils.onRequestPermissionss(requestCode, permissions, grantResults, contexts);
	}
	
	
	/**
	 * 上报AF事件
	 * @param context
	 * @param eventname
	 * @param map 添加上去的事件
	 */
	public static void AfEvent(Context context,String eventname,Map<String, Object> map)
	{
		// "roleLevel" is reported only when the map holds that key and its value matches an entry
		// in TalsaRenAdstrack.lever. For example, lever "10,20" and roleLevel 20 send the event
		// "20roleLevel". If the key is missing, nothing is reported.
		if(eventname.equals("roleLevel")){// 判断用户的角色等级是本次要加的事件		
			boolean hasLevel = map.containsKey(eventname);// 判断事件中是否有用户添加的值
			if(hasLevel){
				Log.i(TAG, "在Map集合中包含键名"+map.get(eventname));
				if(TalsaRenAdstrack.lever !=null){
				String[] strtext = TalsaRenAdstrack.lever.split(",");
				for(int i=0;i<strtext.length;i++){
				// Each comma-separated entry must parse as an int, or Integer.parseInt throws
				// NumberFormatException; surrounding spaces are not trimmed, so "10, 20" fails on
				// " 20".
				int level= Integer.parseInt(strtext[i]);
					Log.i(TAG, "aaaa"+level);
					// The map value is unboxed through an (int) cast, so it must be an Integer;
					// each matching entry sends one event, so lever "20,20" sends "20roleLevel"
					// twice.
					if(level==(int) map.get(eventname)){
						Log.i(TAG, "成功");
						AppsFlyerLib.getInstance().trackEvent(context,level+eventname, map);
					}else{
						Log.i(TAG, "失败");
					}
				}
				}
				// Whether or not a level matched, a roleLevel event is never sent under its plain
				// name.
				return;
			}
		}else{
			//上报一个事件
			AppsFlyerLib.getInstance().trackEvent(context, eventname, map); 
		}
	}
	

    /**
     * Has no body; calling it has no effect.
     */
    public static void lemonSDKonstart(Context context){
    }

    public static void lemonSDKonRestart(Context context){
        TalsaRenLogUtil.i(TAG,"lemonSDKonRestart");
        // While misRequirePermission is set, every restart checks the stored requestedPermissions
        // again, so a permission changed while the Activity was stopped is picked up.
        if(TalsaRenStaticParameter.misRequirePermission){
            //再次检查权限
            TalsaRenLemonPermissionUtils.ConfirmPermission(TalsaRenStaticParameter.requestedPermissions,context);
        }
    }

    public static void lemonSDKonStop(Context context){
        TalsaRenLogUtil.i(TAG,"lemonSDKonStop");
    }
    public static void lemonSDKonPause(Context context){
        TalsaRenLogUtil.i(TAG,"lemonSDKonPause");
    }
    public static void lemonSDKonResume(Context context){
        TalsaRenLogUtil.i(TAG,"lemonSDKonResume");
    }

    /**
     * Only logs; requestCode, resultCode and data are not used.
     */
    public static void lemonSDKonActivityResult(int requestCode,int resultCode,Intent data){
        TalsaRenLogUtil.i(TAG,"lemonSDKonActivityResult");
    }

    public static void lemonSDKonDestory(Context context){
        TalsaRenLogUtil.i(TAG,"lemonSDKonDestory");
        TalsaRenLogUtil.i(TAG,"当前的activity："+context);
        // Any exception in teardown is caught and ignored, so a failure in one step skips the
        // steps after it.
        try{
        	TalsaRenLogUtil.i(TAG,"开始进入onDestroy()方法");

        	if(TalsaRenStaticParameter.TalsaRenHandler != null)
        	{
        	// removeCallbacksAndMessages(null) drops every pending message and Runnable, so queued
        	// work such as message 8 does not run after destroy.
        	TalsaRenStaticParameter.TalsaRenHandler.removeCallbacksAndMessages(null);
        	}
        	
        	if(TalsaRenStaticParameter.TalsaRenHandlerStart != null)
        	{
        	TalsaRenStaticParameter.TalsaRenHandlerStart.removeCallbacksAndMessages(null);
            }
 
        	if(TalsaRenStaticParameter.TalsaRenHandlerResume != null)
        	{
        		TalsaRenStaticParameter.TalsaRenHandlerResume.removeCallbacksAndMessages(null);
        	}

        	// The spinners are only dereferenced here, not dismissed.
        	if(TalsaRenStaticParameter.mSpinner != null)
        	{
        		TalsaRenStaticParameter.mSpinner = null;
        	}
        	
        	if(TalsaRenStaticParameter.mSpinner_googleplay != null)
        	{
        		TalsaRenStaticParameter.mSpinner_googleplay = null;
        	}
        	

        	// db is set to null after closing; init has to run again before anything uses the
        	// database.
        	if(TalsaRenStaticParameter.db != null)
        	{
        		TalsaRenStaticParameter.db.close();
        		TalsaRenStaticParameter.db = null;
        	}
        	
        	// The billing helper is disposed and dropped the same way.
        	if(TalsaRenStaticParameter.mHelper != null)
        	{
        		TalsaRenStaticParameter.mHelper.dispose();
        		TalsaRenStaticParameter.mHelper = null;
        	}

        }catch(Exception e){

        }
    }	

	public static boolean isLogin(){//判断用户是否登陆
		// A null or empty token counts as logged out; for example, "" returns false.
		return (TalsaRenStaticParameter.LOGIN_AUTH_TOKEN != null && !TalsaRenStaticParameter.LOGIN_AUTH_TOKEN.equals(""));
	}
	
	public static void lemonLoginCenter(Context context, ILemonLoginCenterListener lemonLoginCenterListener){//接口调用,请按照demo调用
		TalsaRen.iLemonLoginCenterListener=lemonLoginCenterListener;

		// Message 8 is handled by TalsaRenStaticParameter.TalsaRenHandler, which must be set,
		// otherwise this throws NullPointerException.
		Message msg=new Message();
		msg.what=8;
		// The handler receives the caller's context in obj.
		msg.obj=context;	
		TalsaRenStaticParameter.TalsaRenHandler.sendMessage(msg);
	}

	/**
	 * 添加乐汇事件
	 * @param context
	 * @param event_code
	 * @param talsaRenAddEventLog
	 */
	public static void lemonAddEvent(Context context,int event_code,ILemonAddEventLogListener talsaRenAddEventLog)
	{
		// Delegates directly; the event code and listener are passed on unchanged.
		TalsaRenAddEventLog.talsaRenAddEventLog(context, event_code, talsaRenAddEventLog);
	}
	
	
	public static void LemonPurchase(Context context,String pay_ext,String productId, String serverId,TalsaRen.IPurchaseListener purchaseListener) {
		TalsaRenLogUtil.i(TAG, "开始调用LemonPurchase方法");
		// purchase_type must be non-null; an empty value only logs, so no purchase starts and the
		// listener is never called.
		if(!TalsaRenAdstrack.purchase_type.isEmpty())
		{
			// Exactly "iap" selects Google Play; any other non-empty value opens the web checkout.
			if(TalsaRenAdstrack.purchase_type.equals("iap"))
			{
				TalsaRenLogUtil.i(TAG, "选择了google充值");
				googlePlayV3(context,pay_ext,productId, serverId, purchaseListener);
			}else
			{
				TalsaRenLogUtil.i(TAG, "选择了web充值");
				// The cast requires an Activity context on the web path.
				webPurchase((Activity)context, pay_ext, productId, serverId, purchaseListener);
			}
		}else
		{	//log日志为提示缺少参数字段
			TalsaRenLogUtil.i(TAG, "缺少purchase_type参数");
		}
	}
	
	
	
	public static void googlePlayV3(Context context,String pay_ext,String productId,String serverId,TalsaRen.IPurchaseListener googleplayv3Listener){
		TalsaRenLogUtil.i(TAG, "开始调用googlePlayV3()方法");
		TalsaRenLogUtil.i(TAG, "被研发传进来的context对象："+context);
		
		TalsaRenLogUtil.i(TAG, ">>>>>>>>>>>>");
        TalsaRenLogUtil.i(TAG, "开始调用google界面充值.");
        
        //保存充值监听
        PURCHASE_LISTENER = googleplayv3Listener;
		 // 调用充值界面
		Intent intent= new Intent(context, LemonGameGooglePlayV3Activity.class);
        
        // 向google充值页面传的信息
		intent.putExtra("productId", productId);
        //pay_ext
        intent.putExtra("pay_ext", pay_ext);
        //serverid
        intent.putExtra("serverId", serverId);
        
        // PURCHASE_LISTENER is set before this call, so it is in place before the purchase
        // Activity starts.
        context.startActivity(intent);
	}
	
	
	public static void webPurchase(Activity context, String pay_ext, String item, String server_id,TalsaRen.IPurchaseListener web_purchaseListener) {
		
		//将web充值的监听保存下来
		PURCHASE_LISTENER = web_purchaseListener;
		// Carrier code, network type and MAC address are read from the device and sent as query
		// parameters.
		String mcc = TalsaRenUtil.getLocalSimOperator(context);
		String network = TalsaRenUtil.getLocalNetwordTypeName(context);

		String mac = TalsaRenUtil.getLocalMacAddress(context);
		
		Bundle parameters = new Bundle();
		
   	    parameters.putString("item", item);//道具名
   	    parameters.putString("pid", TalsaRenStaticParameter.GAME_ID);//游戏ID
   	    parameters.putString("sid", server_id);//服务器ID
   	    parameters.putString("mcc", mcc);//移动国家代码（中国的为460）
   	    
   	    parameters.putString("mac", mac);//mac地址
   	    parameters.putString("network", network);//网络状况
   	    parameters.putString("pay_ext", pay_ext);	//透传字段
   	    parameters.putString("field_expand_type", "ttime");		//扩充字段
   	    parameters.putString("v", "Android2.1.0");//SDK版本号
   	    parameters.putString("union_id", TalsaRenStaticParameter.UNION_ID);//联运渠道ID
  		parameters.putString("child_union_id", TalsaRenStaticParameter.UNION_SUB_ID);//联运子渠道ID
   	    parameters.putString("game_code", TalsaRenStaticParameter.GAMECODE);//游戏编号
   	    parameters.putString("lang",TalsaRenStaticParameter.GAME_LANG);//语言 
   	    parameters.putString("user_lang", TalsaRenStaticParameter.USER_LANG);//语言 
		// The URL is WEB_USERCENTER_URL?uid=…&token=…&jumpto=/pay/mpay& followed by the encoded
		// bundle; when the user is logged out, string concatenation puts the literal text null in
		// place of a null uid or token.
		String purchase_url = TalsaRenURLMessage.WEB_USERCENTER_URL+"?uid="+TalsaRenStaticParameter.LOGIN_AUTH_USERID+"&token="+TalsaRenStaticParameter.LOGIN_AUTH_TOKEN+"&jumpto=/pay/mpay&"+ TalsaRenUtil.encodeUrl(parameters);
		// 不在日志中输出token
		TalsaRenLogUtil.i(TAG, "purchase_url:"+TalsaRenURLMessage.WEB_USERCENTER_URL);
		Intent intent= new Intent(context, TalsaRenWebviewPurchase.class);
        intent.putExtra("purchase_url", purchase_url);
        // Only the base URL was logged above, so the full URL with its token appears only in the
        // intent extra.
        context.startActivity(intent);
		}
	
	//乐汇用户中心
	public static void webPersonCenter(Context context,IWebPersonCenterListener person_centerListener){
			
			
			web_Person_CenterListener=person_centerListener;
			// The return value is discarded; the network type is not sent on this path.
			TalsaRenUtil.getLocalNetwordTypeName(context);
	       
			Bundle parameters = new Bundle();
			
			parameters.putString("user_id", TalsaRenStaticParameter.LOGIN_AUTH_USERID);
		   	parameters.putString("field_expand_type", "ttime");		//扩充字段
		   	
		   	// safe_code carries the UUID that init stored.
		   	parameters.putString("safe_code", TalsaRenStaticParameter.UUID);
			
		   // Only user_id, field_expand_type and safe_code are sent; unlike webPurchase, no token
		   // goes into this URL.
		   String webCenter_url = "https://usercenter.example/user/sdkindex?"+ TalsaRenUtil.encodeUrl(parameters);
		   
		    Intent intent= new Intent(context, TalsaRenWebviewPersonCenter.class);
	        intent.putExtra("personcenter_url", webCenter_url);
	        context.startActivity(intent);
			
		}

	//添加广告平台初始化
	public static void goInit(Context context, IInitCallbackListener initListener) {
		//获取google广告ID
        TalsaRenUtil.getLocalGoogleAdID(context, new TalsaRenUtil.LMgetLocalGoogleAdIdListener() {
			
			@Override
			public void onComplete(int errorcode, String adId) {
				// errorcode is ignored, and adId is stored as given, even on failure.
				TalsaRenStaticParameter.LMGooggleID = adId;
				TalsaRenLogUtil.i(TAG, "此时初始化拿到的googleID："+TalsaRenStaticParameter.LMGooggleID);
			}
		});
		
		//调用广告接口
        TalsaRenAdstrack.initGet_adsTrack(context, TalsaRenStaticParameter.GAME_ID, TalsaRenStaticParameter.UNION_ID, TalsaRenStaticParameter.ActionNameOpen,initListener);

	}
	

}
