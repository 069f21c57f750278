// Stand-in for the union SDK's helpers (com.bh.sdk.utils.SDKTools): values of the union SDK's config file.
package com.bh.sdk.utils;

import android.content.Context;

import com.bh.sdk.SDKConfigData;

public class SDKTools {

	public static String GetVersionName(Context context) {
		return new SDKConfigData(context).getString("versionName");
	}

	public static String GetCPSID(Context context) {
		return new SDKConfigData(context).getString("cpsid");
	}
}
