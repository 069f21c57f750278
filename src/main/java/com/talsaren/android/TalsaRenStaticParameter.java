/*
 * Holds process-wide mutable state as public static fields: message handlers, the SQLite helper,
 * the in-app billing helper, progress dialogs, identifiers, login results, language codes and
 * default English prompt texts. No instance is needed, since any class reads and writes these
 * fields directly, so a value set in one place is seen everywhere. Object fields without an
 * initializer start as null, and ints and booleans as zero and false, until some code assigns
 * them.
 */
package com.talsaren.android;

import android.app.ProgressDialog;
import android.os.Handler;

import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogManager;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.googleinapp.util.IabHelper;
import com.sqlite.TalsaRenDBHelper;

import java.util.ArrayList;

public class TalsaRenStaticParameter {
	public static Handler TalsaRenHandler;
	public static Handler TalsaRenHandlerResume;
	public static Handler TalsaRenHandlerStart;
	public static TalsaRenPurchaseLogSaveToFile Log_instace;
	public static String UUID;
	public static int checkedPermissionResult;
	public static Handler chartboost_start_handler;
	public static TalsaRenDBHelper db;
	public static Handler facebook_ad_handler;
	public static String floatViewServerID;
	public static ArrayList<Integer> floatidArrayList;
	public static TalsaRenPurchaseLogManager instaceManage;
	public static Handler lemonTwitterHandler;
	public static IabHelper mHelper;
	public static ProgressDialog mSpinner;
	public static ProgressDialog mSpinner_googleplay;
	public static boolean misRequirePermission;
	public static String checkedPermission;
	public static String[] requestedPermissions;
	public static Handler twitterHandler;

	public static String ClientVersion = "";//版本号

	/**
	 * The only final field here; every other value can be reassigned at runtime.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	public static int HTTPORSDK = 1;
	public static String LMGooggleID = "";
	public static String GAME_ID = "";
	public static String FASTLOGIN_ID = "";
	/**
	 * These action codes are strings, so compare them with equals rather than ==.
	 */
	public static String ActionNameOpen = "1";
	public static String ActionNameAutoRegist = "2";
	public static String ActionNameRegist = "3";
	public static String UNION_ID = "";
	public static String UNION_SUB_ID = "";
	/**
	 * Unlike the other identifiers, GAMECODE starts with a non-empty default, so code that reads
	 * it sees a value even if nothing assigns it.
	 */
	public static String GAMECODE = "HaHaPlay_Chian_I";

	public static Handler ad_handler = null;
	


	public static String LOGIN_AUTH_USERID = ""; // 授权登陆uid
	public static String LOGIN_AUTH_TOKEN = ""; // 授权登陆token
	public static String LOGIN_AUTH_DATA = ""; // 登陆成功之后的数据

	/*      公告默认语言     */
	public static String NOTICE_LANAGE_1 = "Close the purchase page?";
	/**
	 * These default English texts are non-final, so they can be replaced at runtime with other
	 * text.
	 */
	public static String NOTICE_LANAGE_2 = "Okay";
	public static String NOTICE_LANAGE_3 = "Cancel";
	public static String NOTICE_LANAGE_4 = "Close the page?";
	public static String NOTICE_LANAGE_5 = "Notice";
	public static String NOTICE_LANAGE_6 = "Get product data failed, try again later!";
	public static String NOTICE_LANAGE_7 = "Sharing success!";
	public static String NOTICE_LANAGE_8 = "Exit";
	public static String NOTICE_LANAGE_9 = "Whether to exit?";
	public static String NOTICE_LANAGE_10 = "YES";
	public static String NOTICE_LANAGE_11 = "NO";
	public static String NOTICE_LANAGE_12 = "Sharing failed!";
	public static String NOTICE_LANAGE_13 = "other account login";
	public static String NOTICE_LANAGE_14 = "Whether to delete?";
	
	public static String GAME_LANG = "";
	public static String USER_LANG = "";
	
	public static boolean floatViewIsHave = false;
}
