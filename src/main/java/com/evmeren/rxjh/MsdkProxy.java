/*
 * Connects the game's MainActivity to the LTUnionSDK and UnionSDKInterface platform SDKs for init,
 * login, logout, exit, payment, role data and event breakpoints. Login runs LoginGame, then
 * SdkInit, then PlatformInit, which registers a listener and starts the SDK. The init-success
 * callback shows the login view, and the login-success callback passes the uid and token to the
 * game. Results reach the game as Messages with fixed what codes posted to
 * MainActivity.sHandlerMain. The static fields sRelogin, isResReady and sOnKeyDownExit are shared
 * by all instances. Init must run before the timer and downloaders are used.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.UnionSDKListener;

import java.util.Timer;
import java.util.TreeMap;

public class MsdkProxy
{
	public static final int sPlatformQQ = 0;
	public static final int sPlatformWX = 1;
		
	protected static final int sQueryMyQQ = 0;
	protected static final int sQueryFriendsQQ = 1;
	protected static final int sQueryMyWX = 2;
	protected static final int sQueryFriendsWX = 3;	
			
	/**
	 * Set by setResReady; Exit offers the SDK exit dialog only while this is true.
	 */
	private static boolean isResReady	= false;
	/**
	 * Relogin value sent as msg.obj by sendLogoutGame. LogoutGame sets it, the logout-success
	 * callback sets it to 6, and sendLogoutGame resets it to 0.
	 */
	private static int sRelogin = 0;
	/**
	 * Set when the SDK exit dialog is shown and cleared again by exit callback code 15.
	 */
	private static boolean sOnKeyDownExit = false;
	
	protected MainActivity mContext;
	protected int mQueryStatus = -1;
	
	protected LoginState mLoginState;
	
	protected Timer mTimer;
	protected boolean mbLoginTimeout = false;
	
	protected String mUserId;
	protected String mAccessToken;
	protected String mNickName;
	protected String mUserName;
	protected String mPF;
	protected String mPFKey;
	protected String mPayToken;
	protected String mRefreshToken;
	protected PayCallback mPayCallback;	
	
	/*
	 * Obb Downloader
	 */
	protected ObbFileDownloader mObbDownloader;
	protected PictureDownloader mPicDownloader;
	
	/**
	 * Stores only the activity and a LoginState. Exit, onDestroy, unzipFile and downloadAndUnzip
	 * use objects created in Init, so Init must be called first.
	 */
	public MsdkProxy(MainActivity ctx)
	{
		mLoginState = new LoginState();
		mContext	= ctx;
	}
	
	public void Init()
	{
		mTimer = new Timer();
		mbLoginTimeout = false;
		mObbDownloader = new ObbFileDownloader();
		mPicDownloader = new PictureDownloader();
	}
	
	/**
	 * Becomes true only in the init callback with code 1.
	 */
	private boolean mbSdkInitialized = false;
	public boolean hasInited()
	{
		return mbSdkInitialized;
	}
	/**
	 * The listener is registered before LTUnionSDKInit so that the init result reaches it.
	 */
	public void PlatformInit(String initextension)
	{
		UnionSDKListener listener = new UnionSDKListener(){
			/**
			 * 初始化回调
			 * @param code 1 为初始化成功, 其余为失败
			 * @param msg 初始化提示信息
			 */
			@Override
			public void LTUnionSDKInitCallBack(int code, String msg) {
				// Any code other than 1 is a failure and shows a dialog whose retry button calls
				// PlatformInit again, registering a new listener, and whose exit button finishes
				// the activity.
				switch (code) {

				case 1:// 初始化成功
					Log.i(GameView.TAG, "CODE_INIT_SUCCESS");
					MainActivity.onRoleBreakPoint("Game_InitSDK_End","");
					mbSdkInitialized = true;
					// Showing the login view right after init is what lets a LoginGame call made
					// before init still lead to a login.
					PlatformLogin();
					break;

				default:
					Log.e(GameView.TAG,
							"MsdkProxy. LTUnionSDKInitCallBack failed. code=" + code);
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(GlobalSettings.GetResID("string", "initres_alert_network"))
						.setPositiveButton(GlobalSettings.GetResID("string", "btn_continue"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PlatformInit("");
							}
						})
						.setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									mContext.finish();							
							}
						});
					AlertDialog dialog = alert.create();
					// Touching outside the dialog does not close it, so the user is left with
					// retry or exit.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
			}
			/**
			 * 登录回调
			 * @param msg 提示信息
			 * @param userInfo 登陆成功后的用户信息
			 */
			@Override
			public void  LTUnionSDKLoginCallBack(int code, String msg,
					LTEntity userInfo) {
				// Only code 4 stores user data and continues the login; codes 5 to 7 and any
				// others are only logged.
				switch (code) {
				case 4:
					Log.i(GameView.TAG, "LTUnionSDKLoginCallBack \ufffd\ufffd\u00bd\ufffd\u0279\ufffd :" + msg
							+ " userID=" + userInfo.getUid() + " gameid="
							+ userInfo.getGameid() + " Channelid="
							+ userInfo.getChannelid());
					mUserId		= userInfo.getUid();
					mAccessToken= userInfo.getToken();
					
					// If the game view already exists, the login is handled as a relogin: the data
					// is stored on the activity instead of being sent in the message.
					if(mContext.GetGameView()!=null)
					{
						OnReloginGame();
					}
					else
					{
						OnLoginGame();
					}
					
					
					break;

				case 5:
					Log.e(GameView.TAG, "LTUnionSDKLoginCallBack \ufffd\ufffd\u00bd\u02a7\ufffd\ufffd:" + msg);
					break;

				case 6:
					Log.e(GameView.TAG, "LTUnionSDKLoginCallBack \ufffd\ufffd\u00bd\u0221\ufffd\ufffd:" + msg);
					break;

				case 7:
					Log.e(GameView.TAG, "LTUnionSDKLoginCallBack \ufffd\ufffd\u00bd\ufffd\ufffd\u02b1:" + msg);
					break;

				default:
					break;
				}
			}
			/**
			 * 支付回调
			 * @param msg 提示信息
			 */
			@Override
			public void LTUnionSDKPayCallBack(int code, String msg) {
				// Payment results are only logged, for codes 11 to 13; nothing is passed on to the
				// game from here.
				switch (code) {
				case 11:
					Log.i(GameView.TAG, "LTUnionSDKPayCallBack \u05a7\ufffd\ufffd\ufffd\u0279\ufffd:" + msg);
					break;

				case 12:
					Log.e(GameView.TAG, "LTUnionSDKPayCallBack \u05a7\ufffd\ufffd\u02a7\ufffd\ufffd:" + msg);
					break;
					
				
				case 13:
					Log.e(GameView.TAG, "LTUnionSDKPayCallBack \u05a7\ufffd\ufffd\u0221\ufffd\ufffd:" + msg);
					break;

				default:
					break;
				}

			}
			
			/**
			 * 登出回调
			 * @param msg 提示信息
			 */
			@Override
			public void LTUnionSDKLogoutCallBack(int code, String msg) {
				Log.i(GameView.TAG, "LTUnionSDKLogoutCallBack" + code + " " + msg);
				switch (code) {
				case 9:
					Log.i(GameView.TAG, "LTUnionSDKLogoutCallBack \ufffd\u02f3\ufffd\ufffd\u02fb\ufffd\ufffd\u0279\ufffd:" + msg);
					LTUnionSDK.getInstance().LTUnionSDKShowWindowManager(false);
					
					// Overrides any value LogoutGame stored, so a successful logout always sends
					// 6.
					sRelogin = 6;
					Log.i(GameView.TAG, "LTUnionSDKLogoutCallBack switch");
					sendLogoutGame();
					break;

				case 10:
					Log.e(GameView.TAG, "LTUnionSDKLogoutCallBack \ufffd\u02f3\ufffd\ufffd\u02fb\ufffd\u02a7\ufffd\ufffd:" + msg);
					break;

				default:
					break;
				}
			}
			
			/**
			 * 退出游戏回调
			 * @param msg 提示信息
			 */
			@Override
			public void LTUnionSDKExitgameCallBack(int code, String msg) {
				switch (code) {
				case 14:
					Log.e(GameView.TAG, "\ufffd\u02f3\ufffd\ufffd\ufffd\u03f7\ufffd\u0279\ufffd:" + msg);
					LTUnionSDK.getInstance().LTUnionSDKShowWindowManager(false);
					
					// Code 14 hides the floating window and exits the app; code 15 only allows the
					// exit flow to start again.
					mContext.ExitApp();
					break;

				case 15:
					Log.e(GameView.TAG, "\ufffd\u02f3\ufffd\ufffd\ufffd\u03f7\u02a7\ufffd\ufffd:" + msg);
					sOnKeyDownExit = false;
					break;

				default:
					break;
				}
			}
		};

		LTUnionSDK.getInstance().LTUnionSDKListener(listener);		
		LTUnionSDK.getInstance().LTUnionSDKInit(GetActivity());
	}
	
	/**
	 * Posts a message with no payload, only a fixed what code.
	 */
	public void sendMsg()
	{
		Message msg = new Message();
		msg.what = 16711693;
		MainActivity.sHandlerMain.sendMessage(msg);		
	}
	
	/**
	 * Copies role fields from the map by key; a missing key passes null to the setter. A missing
	 * or non-numeric time makes parseInt throw, and the empty catch then skips the SDK call.
	 */
	public void PlatformRoleInfo(TreeMap<String,String> data)
	{
            RoleInfo roleinfo = new RoleInfo();
			try{
                roleinfo.setSendtype(data.get("sendtype"));

                roleinfo.setPlayerid(data.get("playerid"));
                roleinfo.setRolename(data.get("rolename"));
                roleinfo.setRolelevel(data.get("rolelevel"));
                roleinfo.setViplevel(data.get("viplevel"));
                roleinfo.setServerid(data.get("serverid"));
                roleinfo.setServername(data.get("servername"));
                roleinfo.setLaborunion(data.get("laborunion"));
		        
				// shift the times by 8 hours (28800 s)
				int delt = 28800;
				String t = data.get("roleCreateTime");
				int time = Integer.parseInt(t);
				// For example, a roleCreateTime of "1700028800" seconds is sent as "1700000000".
				int newTime = time - delt;
				roleinfo.setRoleCreateTime(String.valueOf(newTime));
		
				t = data.get("roleLevelMTime");
				time = Integer.parseInt(t);
				newTime = time - delt;
				roleinfo.setRoleLevelMTime(String.valueOf(newTime));
			
				LTUnionSDK.getInstance().LTUnionSDKRoleInfo(roleinfo);
			}
			catch(Exception e){
			}
	}

	/**
	 * Sent as role info with send type "4". For eventName "level" and values "10" the extension
	 * becomes {"level":"10"}. Any exception is swallowed.
	 */
	public void AppsFlyerTrackEvent(String eventName, String values) {
        RoleInfo roleinfo = new RoleInfo();
		try{
			roleinfo.setSendtype("4");
			roleinfo.setExtension("{\"" + eventName + "\":\"" + values + "\"}");
			LTUnionSDK.getInstance().LTUnionSDKRoleInfo(roleinfo);
		}
		catch(Exception e){
		}
	}
	/*
	 *	PlatForm
	 */
	public void PlatformPay(TreeMap<String,String> data)
	{
		Log.e("PlatformPay", "");
		LTProduct product = new LTProduct( );
		
		String productIdIn = data.get("productId");
		String productNameIn = data.get("productName");
		String productDescIn = data.get("productDesc");
		String priceIn = data.get("price");
		String coinNumIn = data.get("coinNum");
		String buyNumIn = data.get("buyNum");
		String currencyIn = data.get("currency");
		String rateIn = data.get("rate");
		String extensionIn = data.get("extension");

		Log.i(GameView.TAG, "|productId:"+productIdIn+"|productName:"+productNameIn+"|productDesc:"+productDescIn+"|price:"+priceIn+"|coinNum:"+coinNumIn+"|buyNum:"+buyNumIn+"|currency:"+currencyIn+"|rate:"+rateIn+"|extension:"+extensionIn);
		
		product.setProductId(productIdIn);  
		product.setProductName(productNameIn);  
		product.setProductDesc(productDescIn);
		product.setPrice(priceIn);			
		product.setCoinNum(coinNumIn);	
		product.setBuyNum(buyNumIn);
		product.setCurrency(currencyIn);
		product.setRate(rateIn);
		product.setExtension(extensionIn);

        LTUnionSDK.getInstance().LTUnionSDKPay(product);		
	}
	public void setResReady(boolean status)
	{		
		Log.i(GameView.TAG, "" + (status ? "status true" : "status false"));
		isResReady = status;		
	}
	
	/**
	 * Always shuts down the picture downloader. Returns true only when resources are ready and the
	 * SDK says it handles the exit, in which case its exit dialog is shown. A false result means
	 * no SDK dialog appeared.
	 */
	public boolean Exit()
	{
		mPicDownloader.shutdown();
		Log.i(GameView.TAG, "" + (isResReady ? "isResReady true" : "isResReady false"));
		if (isResReady)
		{
			boolean bLTUnionSDKIsLTExitGame = LTUnionSDK.getInstance().LTUnionSDKIsLTExitGame();
			if ( bLTUnionSDKIsLTExitGame == false )
				return false;
			
			LTUnionSDK.getInstance().LTUnionSDKShowExitgame();	
			sOnKeyDownExit = true;
			return true;			
		}
		return false;
	}

	public MainActivity GetActivity()
	{
		return mContext;
	}
	
	public boolean TryLastLogin()
	{
		// Always reports that no earlier login can be reused.
		return false;
	}
	
	/**********************************************************************************************************
	 * 						Support Function
	 * ********************************************************************************************************
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The activity lifecycle and result methods below only forward to UnionSDKInterface.
		UnionSDKInterface.getInstance().onActivityResult(requestCode,resultCode,data);
    }
 		 
	public void onStart() {
		UnionSDKInterface.getInstance().onStart();
    }

	public void onStop() {
		UnionSDKInterface.getInstance().onStop();
		
    }
        
    public void onRestart() {
		UnionSDKInterface.getInstance().onRestart();
    }
    
    public void onNewIntent(Intent intent) {
    	UnionSDKInterface.getInstance().onNewIntent(intent);
    }
    
    public void sendLogoutGame()
    {
		Log.i(GameView.TAG, "MsdkProxy.sendLogoutGame()");
    	Message msg = new Message();
    	msg.what = 16711720;
    	// The int is boxed as msg.obj, then the field is reset so the next logout starts from 0.
    	msg.obj = sRelogin;
		MainActivity.sHandlerMain.sendMessage(msg);
		sRelogin = 0;
    }
    
    public void onBackPressed() {
		UnionSDKInterface.getInstance().onBackPressed();
    }
        
    public void onSaveInstanceState (Bundle outState){
    	UnionSDKInterface.getInstance().onSaveInstanceState(outState);
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
    	UnionSDKInterface.getInstance().onConfigurationChanged(newConfig);
	}  

    
	public void BuyStone(int cnt, String seqnum, int zid)
	{
		Log.i(GameView.TAG, "MsdkProxy buystone " + cnt);
	}
	
	/**********************************************************************************************************
	 * 						Support Function
	 * ********************************************************************************************************
	 */
	public void onPause(){
		UnionSDKInterface.getInstance().onPause();
    }

	public void onResume(){
		UnionSDKInterface.getInstance().onResume();
	}
        
	public void onDestroy(){
        UnionSDKInterface.getInstance().onDestroy();
        // Needs Init to have created the timer.
        mTimer.cancel();
	}
	/*
	 * Get Gameid
	 */
	public String getGameId()
	{
		String gameAppid	= UnionSDKInterface.getInstance().getGameID(); 

		// A null game ID becomes "", so getCfgChannel never yields "null"; e.g. ID "123" with a
		// null channel gives "123_".
		if(gameAppid == null)
		    gameAppid = "";
		
		return gameAppid;
	}
	public String getUserId()
	{
		return mUserId;
	}
	public String getCurChannel()
	{
		String clientChannel	= UnionSDKInterface.getInstance().getCurrChannel();
		 if(clientChannel == null)
			 clientChannel = "";

		return clientChannel;		
	}
	
	public String getCfgChannel()
	{
		return getGameId() + "_" + getCurChannel();
	}
	
	/*
	 * Breakpoint
	 **/
	public void BreakPointFunction(String EventType,String extension){
		// Calls with a null event type or extension are dropped without notice.
		if(EventType!=null && extension!=null){
		LTUnionSDK.getInstance().LTUnionSDKDataBreakpoint(EventType,extension);
		}
	}

	public static void BreakPointFunctionTwo(Activity activity,String EventType,String extension){
		if(EventType!=null && extension!=null){
			LTUnionSDK.getInstance().LTUnionSDKDataBreakpointTwo(activity,EventType,extension);
		}
	}
	/***********
	 * Login Logic START
	 ***********************/
	private void SdkInit()
	{
		Log.i(GameView.TAG, "MsdkProxy. SdkInit entered.");
		if(!mbSdkInitialized)
		{
			PlatformInit("");
		}
	}
	
	private void PlatformLogin()
	{
        LTUnionSDK.getInstance().LTUnionSDKShowLoginView();
	}
	
	/**
	 * Sends the login map as msg.obj. userName is always empty and gameUserId equals the SDK uid.
	 * Any stored relogin data on the activity is cleared first.
	 */
	protected void OnLoginGame() 
	{
		Log.i(GameView.TAG, "MsdkProxy. OnLoginGame entered. userId=" + mUserId);
		
		TreeMap<String,String> data = new TreeMap<String,String>();
		data.put("accessToken", mAccessToken);
		data.put("userName", "");
		data.put("userId", mUserId);
		String gameUserId = mUserId;
		data.put("gameUserId", gameUserId);
		String DeviceInfo = mContext.getDeviceInfo();
		Log.i(GameView.TAG, "MsdkProxy. DeviceInfo:" + DeviceInfo);
		data.put("deviceInfo", DeviceInfo);

		Log.i(GameView.TAG, "MsdkProxy. loginGame: userName=" + mUserName
				+ ", userId=" + mUserId
				+ ", nickName=" + mNickName
				+ ", gameUserId=" + gameUserId);

		mContext.setLoginData(null);
		Message msg = new Message();
		msg.what = 16711920;
		msg.obj = data;
		MainActivity.sHandlerMain.sendMessage(msg);
	}

	/**
	 * Builds the same map as OnLoginGame but stores it on the activity and sends a message with
	 * arg1 0 and no payload.
	 */
	protected void OnReloginGame() 
	{
		TreeMap<String,String> data = new TreeMap<String,String>();
		data.put("accessToken", mAccessToken);
		data.put("userName", "");
		data.put("userId", mUserId);
		String gameUserId = mUserId;
		data.put("gameUserId", gameUserId);
		String DeviceInfo = mContext.getDeviceInfo();
		Log.i(GameView.TAG, "MsdkProxy. DeviceInfo:" + DeviceInfo);
		data.put("deviceInfo", DeviceInfo);

		Log.i(GameView.TAG, "MsdkProxy. reloginGame: userName=" + mUserName
				+ ", userId=" + mUserId
				+ ", nickName=" + mNickName
				+ ", gameUserId=" + gameUserId);

		mContext.setLoginData(data);

		Message msg = new Message();
			msg.what = 16711685;
			msg.arg1 = 0;
		MainActivity.sHandlerMain.sendMessage(msg);
	}

	/**
	 * Before init, this starts init, and the init-success callback then shows the login view;
	 * after init, it shows the login view directly.
	 */
	public void LoginGame() 
	{
		Log.i(GameView.TAG, "MsdkProxy. LoginGame entered. Init kakao sdk first.");
		if(!mbSdkInitialized)
		{
			SdkInit();
		}
		else
		{
			PlatformLogin();
		}		
	}
	
	/**
	 * A later logout-success callback sets sRelogin to 6 before it is sent.
	 */
	public void LogoutGame(int relogin)
	{
		Log.i(GameView.TAG, "MsdkProxy.LogoutGame()");
		LTUnionSDK.getInstance().LTUnionSDKLogout();
		sRelogin = relogin;
	}
	

	
	public String getMacAddress() 
	{
		MainActivity context = GetActivity();
		String mac = LTUnionSDK.getInstance().LTUnionSDKDGetMacAddress(context);
		return mac;
	}
	
	
	/**
	 * Unzips on a new thread and returns at once; the try covers only creating and starting the
	 * thread, and no completion is reported here.
	 */
	public void unzipFile(final String zipFile,final String dstDir)
	{
		try {
		new Thread(new Runnable(){
			    public void run(){
			    	mObbDownloader.unzipObbFile(zipFile, dstDir);
		    }
		}).start();
		}
		catch(Exception e)
		{
		}
		return;
	}
	
	public void downloadAndUnzip(final String url,final String downloadDir,final String dstDir)
	{
			// Passes the URL, download directory and target directory to the OBB downloader in
			// that order.
			mObbDownloader.execute(url, downloadDir, dstDir);
	}		
	
	//Sdk Permission Check
	public void CheckPermission()
	{
		String [] permissions =  MainActivity.getPermissionStrings();
		// Below Android 6.0 permissions are granted at install, so the flow goes on at once. From
		// 6.0 on, missing ones are requested with code 123.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{		
			if(mContext.hasPermissions(permissions)){
				onGrantedPermissions(false);
			}else{
				ActivityCompat.requestPermissions(mContext, permissions, 123);
			}
		}
		else 
		{
			onGrantedPermissions(false);
		}
	}
	
	public void ConfirmPermission(String [] needPermissions)
	{
		// Uses the same request code 123 as CheckPermission, so both requests return through the
		// same result path.
		ActivityCompat.requestPermissions(mContext, needPermissions, 123);
	}	
		
	public void onGrantedPermissions(boolean needWriteSp)
	{
		// Posts an empty message with a fixed what code to the main handler.
		MainActivity.sHandlerMain.sendEmptyMessage(16711695);
	}
}
