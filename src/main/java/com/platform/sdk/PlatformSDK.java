/*
 * initSDK registers lifecycle forwarding and starts TalsaRen init, mapping its result to union
 * init codes. login stores the Activity and, on success, fills the shared map and userId from the
 * login JSON; sendRoleInfo later uses that Activity and map, and records the RoleInfo whose server
 * id pay reads. The calls therefore expect the order initSDK, login, sendRoleInfo, then pay.
 * exitgame and showwindowmanager are empty and isltexitgame reports false.
 */
package com.platform.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bh.sdk.ActivityCallbackAdapter;
import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.SDKConfigData;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.utils.SDKTools;
import com.talsaren.android.TalsaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects LTUnionSDK to TalsaRen for lifecycle, init, login, pay, logout and role events, and
 * maps result codes between the two.
 */
public class PlatformSDK {
	private static PlatformSDK instance;
	/**
	 * Set only by parseSDKParams; initSDK(Activity) alone passes these fields to TalsaRen.init as
	 * they stand, null if never parsed.
	 */
	private String LTgameID;
	private String language;
	private String show_language;
	private Activity activity;		
	/**
	 * Stored by sendRoleInfo; pay reads its server id.
	 */
	RoleInfo roleinfo;
	/**
	 * Shared by login and every AfEvent call, so keys pile up: a later event also carries keys put
	 * for earlier ones.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
    
	private PlatformSDK() {}

	public static PlatformSDK getInstance() {
		if (instance == null) {
			instance = new PlatformSDK();
		}
		return instance;
	}

	public static final String TAG = "PlatformSDK_LT";
	/**
	 * Empty until a login succeeds.
	 */
	public String userId = "";
	public static LTEntity entity = null;
	/**
	 * Permission list handed to TalsaRen.init.
	 */
	public String[] args = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}; //权限请根据需求添加

	private void parseSDKParams(SDKConfigData params) {
		this.LTgameID = params.getString("LTgameID");
		this.language = params.getString("language");
		this.show_language = params.getString("showlanguage");
	}
	
	/**
	 * 初始化sdk
	 */
	public void initSDK(final Activity context, SDKConfigData params) {

		// Parsed first so the overload below sends these values to TalsaRen.init.
		parseSDKParams(params);
		initSDK(context);
	}

	public void initSDK(final Activity context) {
		
		// Lifecycle events go to TalsaRen with the Activity given here, even when later calls
		// pass a different one.
		LTUnionSDK.getInstance().LTsetActivityCallback(
				new ActivityCallbackAdapter() {

					@Override
					public void onPause() {
						Log.i("UnionSDK_LOG", "onPause");
						TalsaRen.lemonSDKonPause(context);
						
					}

					@Override
					public void onStart() {
						Log.i("UnionSDK_LOG", "onStart");

						TalsaRen.lemonSDKonstart(context);

					}

					@Override
					public void onResume() {
						Log.i("UnionSDK_LOG", "onResume");

						TalsaRen.lemonSDKonResume(context);

					}

					@Override
					public void onRestart() {
						Log.i("UnionSDK_LOG", "onRestart");

						TalsaRen.lemonSDKonRestart(context);

					}

					@Override
					public void onBackPressed() {
						Log.i("UnionSDK_LOG", "onBackPressed");
					}

					@Override
					public void onNewIntent(Intent newIntent) {
						Log.i("UnionSDK_LOG", "onNewIntent");

					}

					@Override
					public void onStop() {
						Log.i("UnionSDK_LOG", "onStop");

						TalsaRen.lemonSDKonStop(context);

					}

					@Override
					public void onDestroy() {
						Log.i("UnionSDK_LOG", "onDestroy");

						TalsaRen.lemonSDKonDestory(context);

					}

					@Override
					public void onActivityResult(int requestCode,
							int resultCode, Intent data) {
						Log.i("UnionSDK_LOG", "onActivityResult");

						TalsaRen.lemonSDKonActivityResult(requestCode,
								resultCode, data);

					}

					@Override
					public void onSaveInstanceState(Bundle outState) {
						Log.i("UnionSDK_LOG", "onSaveInstanceState");

					}

					@Override
					public void onConfigurationChanged(Configuration newConfig) {
						Log.i("UnionSDK_LOG", "onConfigurationChanged");

					}

					@Override
					public void onRequestPermissionsResult(int requestCode,
							String[] permissions, int[] grantResults) {
						Log.i("UnionSDK_LOG", "onRequestPermissionsResult");
						TalsaRen.onRequestPermissions(requestCode, permissions, grantResults, context);
					}
			
				});

		TalsaRen.init(context,args,language, LTgameID, SDKTools.GetVersionName(context), SDKTools.GetCPSID(context), "", "Hahaplay_Taiwan_Android", show_language, new TalsaRen.IInitCallbackListener() {

			@Override
			public void onComplete(int code, String message) {
				// TalsaRen result 0 becomes union init code 1; any other code becomes 2.
				if (code == 0) {
					LTUnionSDK.getInstance().LTUnionSDKInitCallBack(1, "");
				} else {
					LTUnionSDK.getInstance().LTUnionSDKInitCallBack(2, "");
				}
			}
		});
	}

	/**
	 * 登录
	 */

	public void login(final Activity context) {

		activity = context;
		TalsaRen.lemonLoginCenter(context, new TalsaRen.ILemonLoginCenterListener() {
			@Override
			public void onComplete(String type, int code, String msg, String data) {
				// Non-zero codes are ignored and no login callback fires, as when the JSON data
				// can't be read.
				if (code == 0) {
					Bean bean = new Bean();
					// getString throws on a missing key, so any missing required field ends here;
					// the two optString fields become empty strings instead.
					try {
						JSONObject beanObj = new JSONObject(data);
						bean.setSign(beanObj.getString("sign"));
						bean.setUser_name(beanObj.getString("user_name"));
						bean.setUser_id(beanObj.getString("user_id"));
						bean.setField_expand_int_02(beanObj.optString("field_expand_int_02"));
						bean.setNeed_bind(beanObj.getString("need_bind"));
						bean.setExpand_user_name(beanObj.getString("expand_user_name"));
						bean.setActivated(beanObj.optString("activated"));
						
						map.put("userid", beanObj.getString("user_id"));
					    // logintype stays in the map and rides along with every later AfEvent.
					    map.put("logintype", type);
					    
						userId = beanObj.getString("user_id");
						
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					String sid = bean.getSign();
					String uid = bean.getUser_id();
					
					// The union login result uses code 4 with the user id and the sign value sent
					// as token.
					final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", uid));
					params.add(new BasicNameValuePair("token", sid));

					LTUnionSDK.getInstance().LTUnionSDKLoginCallBack(4, "", params);
				}
			}
		});
		
	}

	/**
	 * 支付(充值)
	 */
	public void pay(final Activity context, LTProduct data) {

		// Without a TalsaRen login nothing happens and no pay callback is sent.
		if (TalsaRen.isLogin()) {
			// The order string is CPS id, a pipe, then order id, e.g. CPS id 101 and order A7 give
			// 101|A7. The channel product id is used unless it is an empty string, then the game's
			// own product id.
			TalsaRen.LemonPurchase(context, String.valueOf(SDKTools.GetCPSID(context)) + "|" + data.getOrderId(), "".equals(UnionSDKInterface.getInstance().getChannelProductid(data.getProductId())) ? data.getProductId():UnionSDKInterface.getInstance().getChannelProductid(data.getProductId()), 
					String.valueOf(roleinfo.getServerid()), new TalsaRen.IPurchaseListener() {

				@Override
				public void onComplete(int code, String message) {
					// 0 becomes pay code 11 and 1 becomes 12; other codes send no callback.
					switch (code) {
						case 0:
							LTUnionSDK.getInstance().LTUnionSDKPayCallBack(11, "");
							break;
						case 1:
							LTUnionSDK.getInstance().LTUnionSDKPayCallBack(12, "");
							break;
					}
				}
			});
		}

	}

	public boolean isltexitgame() {
		return false;
	}

	public void exitgame(final Activity context) {
	}

	public void logout(final Activity context) {
		// Reports logout as code 9 without calling TalsaRen.
		LTUnionSDK.getInstance().LTUnionSDKLogoutCallBack(9, "");
	}

	public void showwindowmanager(final Activity context, boolean isshow) {
		
	}
	
	public void sendRoleInfo(RoleInfo roleinfo,LTEntity entity) {
		this.roleinfo = roleinfo;
		// Level and send type are strings parsed with Integer.valueOf, so non-numeric values throw
		// NumberFormatException before any event is sent.
		int roleLevel = Integer.valueOf(roleinfo.getRolelevel());
		int sendType=Integer.valueOf(roleinfo.getSendtype());
		// Send type 3 adds a Guidepage event before the roleLevel event that every call sends.
		if (sendType==3) {
			map.put("Guidepage", "引导成功");
			TalsaRen.AfEvent(activity.getApplicationContext(),"Guidepage", map);
		}
		map.put("roleLevel", roleLevel);
		map.put("userid", userId);
		// Uses the Activity stored by login, so login must have run first.
		TalsaRen.AfEvent(activity.getApplicationContext(),"roleLevel", map);
		
		//如果是创建角色，需要将角色信息覆盖上去
		if (sendType==2) {
			// Example: send type 2 at level 5 sends roleLevel with roleLevel 5, then createRole
			// whose map also holds roleLevel, userid, roleid and rolename.
			map.put("roleid", roleinfo.getPlayerid());
			map.put("rolename", roleinfo.getRolename());
			map.put("userid", userId);
			TalsaRen.AfEvent(activity.getApplicationContext(),"createRole", map);
			Log.d("UnionSDKLog.af", roleinfo.getPlayerid() + "==========" + roleinfo.getRolename());
		}
	}
	
	public void accountcenter(final Activity context) {
		TalsaRen.webPersonCenter(context, new TalsaRen.IWebPersonCenterListener() {
			// The result of the web person center is ignored.
			@Override
			public void oncomplete(int code, String message) {

			}
		});
	}
	
}
