// Stand-in for the union SDK's activity and application side (com.bh.sdk.UnionSDKInterface): hands each
// lifecycle call to the ActivityCallbackAdapter that the plug-in registered, and answers the config values.
package com.bh.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class UnionSDKInterface {
	private static UnionSDKInterface instance;

	// Set by LTUnionApplication.
	Application application;
	private Activity activity;
	private ActivityCallbackAdapter activityCallback;
	private SDKConfigData config;

	private UnionSDKInterface() {}

	public static UnionSDKInterface getInstance() {
		if (instance == null) {
			instance = new UnionSDKInterface();
		}
		return instance;
	}

	/** Called by LTUnionSDK.LTUnionSDKInit. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Called by LTUnionSDK.LTsetActivityCallback. */
	public void setActivityCallback(ActivityCallbackAdapter activityCallback) {
		this.activityCallback = activityCallback;
	}

	public SDKConfigData getConfig() {
		if (config == null) {
			Context context = application != null ? application : activity;
			if (context == null) {
				return null;
			}
			config = new SDKConfigData(context);
		}
		return config;
	}

	private String getConfigString(String key) {
		SDKConfigData data = getConfig();
		return data == null ? null : data.getString(key);
	}

	public Application getApplication() {
		return application;
	}

	public String getGameID() {
		return getConfigString("gameid");
	}

	public String getCurrChannel() {
		return getConfigString("channel");
	}

	/**
	 * The channel's product id for a game product id ("productid.<id>" in the config file), or the
	 * constant "" when the file maps none.
	 */
	public String getChannelProductid(String productId) {
		String channelProductId = getConfigString("productid." + productId);
		return channelProductId == null ? "" : channelProductId;
	}

	public void onStart() {
		if (activityCallback != null) {
			activityCallback.onStart();
		}
	}

	public void onRestart() {
		if (activityCallback != null) {
			activityCallback.onRestart();
		}
	}

	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}

	public void onStop() {
		if (activityCallback != null) {
			activityCallback.onStop();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}

	public void onBackPressed() {
		if (activityCallback != null) {
			activityCallback.onBackPressed();
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityCallback != null) {
			activityCallback.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null) {
			activityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (activityCallback != null) {
			activityCallback.onSaveInstanceState(outState);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallback != null) {
			activityCallback.onConfigurationChanged(newConfig);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallback != null) {
			activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
