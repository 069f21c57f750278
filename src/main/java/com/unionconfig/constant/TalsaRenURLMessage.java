package com.unionconfig.constant;

/**
 * The SDK server's URLs and the app's signing key. TalsaRen.init fills them once through
 * getUrlMessage; they are "" until then.
 */
public class TalsaRenURLMessage {
	public static String API_LOGIN_URL = "";		//账号登录
	public static String API_REGIST_URL = "";		//账号注册
	public static String API_FREGIST_URL = "";		//游客、Facebook、Google自动注册登录
	public static String BIND_ACCOUNT = "";			//绑定账号
	public static String ADSTRACK_URL = "";			//广告配置及打开、注册记录
	public static String ADD_EVENT_URL = "";		//事件记录
	public static String PURCHASE_LOG_FILE = "";	//充值日志文件上传
	public static String WEB_USERCENTER_URL = "";	//用户中心（web充值入口）
	public static String NOTICE_URL = "";			//登录后公告
	public static String KEY = "";					//签名用的key

	/**
	 * One server answers every language, so lang and flag pick nothing here.
	 */
	public static void getUrlMessage(String lang, boolean flag) {
		String host = "https://login.host.example";
		API_LOGIN_URL = host + "/api/login";
		API_REGIST_URL = host + "/api/regist";
		API_FREGIST_URL = host + "/api/fregist";
		BIND_ACCOUNT = host + "/api/bindaccount";
		ADSTRACK_URL = host + "/api/adstrack";
		ADD_EVENT_URL = host + "/api/addevent";
		PURCHASE_LOG_FILE = host + "/api/purchaselog";
		NOTICE_URL = host + "/api/notice";
		WEB_USERCENTER_URL = "https://usercenter.example/user/sdklogin";
		KEY = "rxjh-tw-2f8c1d";
	}
}
