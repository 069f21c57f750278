/*
 * Holds process-wide settings as public, non-final statics: hosts, ports and directories for the
 * resource, config, game and error-report servers, file names, version and channel identifiers,
 * and the current startup step. Any code can reassign these fields. GetCfgPath reads them at call
 * time, so it reflects later changes. GetResID resolves Android resource IDs by reflection from
 * RClassName plus a class name.
 */
package com.evmeren.rxjh;

import android.util.Log;

public class GlobalSettings {
	/**
	 * Step codes stored in mState, in the order 0 update app, 1 update resources, 2 login, 3
	 * launch game; they are not final.
	 */
	public static int STATE_UPDATE_APP = 0;
	public static int STATE_UPDATE_RES = 1;
	public static int STATE_LOGIN = 2;
	public static int STATE_LAUNCHGAME = 3;
	
	public static String mCdnServer = "203.0.113.3"; //资源服务器
	//备用资源服务器有三个
	public static String mCdnServer1 = "203.0.113.3"; //资源服务器
	public static String mCdnServer2 = "203.0.113.3"; //资源服务器
	public static String mCdnServer3 = "203.0.113.3"; //资源服务器
	
	public static int mCdnPort = 8080; 
	public static int mHttpsCdnPort = 443; 
	
	//cdn上的目录资源
	public static String mCdnDir = "/qjctx/"; //cdn上的游戏目录 与配置服务器上的目录一致 /
	public static String mCdnKdistDir = "/kdist/"; //cdn上的目录 /
	
	//配置服务器: 安卓游戏版本配置
	public static String mCfgServer = "203.0.113.3"; //配置服务器
	//备用配置服务器有三个
	public static String mCfgServer1 = "203.0.113.3"; //配置服务器
	public static String mCfgServer2 = "203.0.113.3"; //配置服务器
	public static String mCfgServer3 = "203.0.113.3"; //配置服务器
	
	/**
	 * Used with mCfgServer and mCfgDir by GetCfgPath when mUseHttps is false.
	 */
	public static int mCfgPort = 80; 
	public static int mHttpsCfgPort = 8443;
	//配置服务器上的项目目录
	public static String mCfgDir = "/qjctx/"; //配置服务器上的项目目录 /
	public static String mAnnounceUrl = "";
	public static boolean mUseAnnounceUrl = false;
	//==========================================================================
	
	public static boolean mUseHttps = false;//是否启用Https,默认不启用
	/**
	 * 获取配置服务器的Url,http与https不一致
	 */
	public static String GetCfgPath(){
		if(mUseHttps){
			return "https://"+mCfgServer+":"+
					mHttpsCfgPort+mCfgDir;
		}
		return "http://"+mCfgServer+":"+
						mCfgPort+mCfgDir;
	}
	/**
	 * 获取配置服务器的目录,http与https一致
	 */
	public static String GetCfgDir(){
		// Unlike GetCfgPath, this does not depend on mUseHttps.
		return mCfgDir;
	}
	
	//==========================================================================
	
	public static String mGameServer = "203.0.113.3"; //游戏服务器
	public static int mGameServerPort = 1106; //游戏服务器端口
	
	public static String mAppVersionFile = "app_version.txt";
	
	// 客户端游戏名称
	public static String mAppFilename = "Sanguo";
	
	public static String mAppDownloadDir = "/download/";
	
	
	public static String mServerListFile = "serverlist";
	public static String mAnnouncementFile = "announcement";
	public static String mVersionFile = "version"; //资源版本文件
	
	/**
	 * Sent with mAndroidVersion in every exception report body.
	 */
	public static int mInnerVersion = 1;
	
	// 反射资源时要用到的类名 如:com.tencent.tmgp.xxx
	public static String RClassName = "";
	
	public static String mChannel = "aqq";
	public static String mAndroidVersion = "";
	
	public static String mChannelId = "";
	
	public static String mGameId = "";
	
	// 更新步骤：0更新版本 1更新资源 2登陆 3gamecanvas
	public static int mState = STATE_UPDATE_APP;
	
	public static String mObbFilename = "obb.zip";
	
	public static String yunva_apiId = "";
	
	//错误报告服务器
	public static String mAssertServer = "";
	/**
	 * ExceptionReporter.Report uses this port when mUseHttps is false, otherwise mHttpsAssertPort.
	 */
	public static int mAssertPort = 8080; 
	//Https模式
	public static int mHttpsAssertPort = 8443;
	
	
	/**
	 * 通过R类名和字段名获取对应的资源ID
	 * @param classname R类名
	 * @param fieldname 在classname中的字段名
	 * @return 找到返回资源ID， 找不到返回-1
	 */
	public static int GetResID(String classname, String fieldname){
		Class<?> fieldclass;
		int resid = -1;
		try {
			// RClassName and classname are joined with no separator, so RClassName must supply
			// whatever prefix makes the result a loadable class name.
			fieldclass = Class.forName(GlobalSettings.RClassName + classname);
			// The field is static, so the argument passed to getInt is ignored.
			resid = fieldclass.getField(fieldname).getInt(fieldclass);
		} catch (Exception e) {
			Log.i(GameView.TAG, "GetResID " + classname + "   " + fieldname + " " + GlobalSettings.RClassName);
			e.printStackTrace();
		}
		return resid;
	}
	
}
