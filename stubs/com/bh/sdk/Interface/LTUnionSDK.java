// Stand-in for the union SDK's game-facing entry (com.bh.sdk.Interface.LTUnionSDK): routes the game's calls
// to the channel plug-in com.platform.sdk.PlatformSDK and the plug-in's results to the game's listener on
// the main thread.
package com.bh.sdk.Interface;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bh.sdk.ActivityCallbackAdapter;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.UnionSDKListener;
import com.platform.sdk.PlatformSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LTUnionSDK {
	private static final String TAG = "LTUnionSDK";
	private static LTUnionSDK instance;

	/** Breakpoints reported by the game, each as { event type, extension }. */
	public static final List<String[]> breakpoints = Collections.synchronizedList(new ArrayList<String[]>());
	/** Role info reported by the game, oldest first. */
	public static final List<RoleInfo> roles = Collections.synchronizedList(new ArrayList<RoleInfo>());

	private UnionSDKListener listener;
	private Activity activity;
	private LTEntity entity;
	private int orderSeq;

	private LTUnionSDK() {}

	public static LTUnionSDK getInstance() {
		if (instance == null) {
			instance = new LTUnionSDK();
		}
		return instance;
	}

	public void LTUnionSDKListener(UnionSDKListener listener) {
		this.listener = listener;
	}

	public void LTsetActivityCallback(ActivityCallbackAdapter callback) {
		UnionSDKInterface.getInstance().setActivityCallback(callback);
	}

	public void LTUnionSDKInit(final Activity activity) {
		this.activity = activity;
		UnionSDKInterface.getInstance().setActivity(activity);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.getInstance().initSDK(activity, UnionSDKInterface.getInstance().getConfig());
			}
		});
	}

	public void LTUnionSDKShowLoginView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.getInstance().login(activity);
			}
		});
	}

	public void LTUnionSDKPay(final LTProduct product) {
		product.setOrderId(System.currentTimeMillis() + String.valueOf(++orderSeq));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.getInstance().pay(activity, product);
			}
		});
	}

	public void LTUnionSDKLogout() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.getInstance().logout(activity);
			}
		});
	}

	/**
	 * Send type 4 is an event (a one-key JSON extension, e.g. {"lv":"10"}), not role info: it is
	 * tracked as that event and does not reach the plug-in, whose role info stays.
	 */
	public void LTUnionSDKRoleInfo(RoleInfo roleinfo) {
		if ("4".equals(roleinfo.getSendtype())) {
			trackEvent(roleinfo.getExtension());
			return;
		}
		roles.add(roleinfo);
		PlatformSDK.getInstance().sendRoleInfo(roleinfo, entity);
	}

	private void trackEvent(String extension) {
		try {
			JSONObject json = new JSONObject(extension);
			String name = json.keys().next();
			Map<String, Object> values = new HashMap<String, Object>();
			values.put(name, json.get(name));
			AppsFlyerLib.getInstance().trackEvent(activity, name, values);
		} catch (JSONException e) {
			Log.e(TAG, "event " + extension, e);
		}
	}

	public boolean LTUnionSDKIsLTExitGame() {
		return PlatformSDK.getInstance().isltexitgame();
	}

	public void LTUnionSDKShowExitgame() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.getInstance().exitgame(activity);
			}
		});
	}

	public void LTUnionSDKShowWindowManager(final boolean isshow) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.getInstance().showwindowmanager(activity, isshow);
			}
		});
	}

	public void LTUnionSDKDataBreakpoint(String eventType, String extension) {
		Log.i(TAG, "breakpoint " + eventType + " " + extension);
		breakpoints.add(new String[] { eventType, extension });
	}

	public void LTUnionSDKDataBreakpointTwo(Activity activity, String eventType, String extension) {
		LTUnionSDKDataBreakpoint(eventType, extension);
	}

	public String LTUnionSDKDGetMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/* Results of the plug-in, handed to the game's listener on the main thread. */

	public void LTUnionSDKInitCallBack(final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.LTUnionSDKInitCallBack(code, msg);
			}
		});
	}

	public void LTUnionSDKLoginCallBack(final int code, final String msg, ArrayList<NameValuePair> params) {
		final LTEntity user = new LTEntity();
		for (NameValuePair pair : params) {
			if ("userid".equals(pair.getName())) {
				user.setUid(pair.getValue());
			} else if ("token".equals(pair.getName())) {
				user.setToken(pair.getValue());
			}
		}
		user.setGameid(UnionSDKInterface.getInstance().getGameID());
		user.setChannelid(UnionSDKInterface.getInstance().getCurrChannel());
		entity = user;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.LTUnionSDKLoginCallBack(code, msg, user);
			}
		});
	}

	public void LTUnionSDKPayCallBack(final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.LTUnionSDKPayCallBack(code, msg);
			}
		});
	}

	public void LTUnionSDKLogoutCallBack(final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.LTUnionSDKLogoutCallBack(code, msg);
			}
		});
	}
}
