package com.oauthlogin.https;

import android.util.Log;

import com.talsaren.android.TalsaRenUtil;

public class TalsaRenHttpsUtil {
	private static final String TAG = "TalsaRenHttpsUtil";

	/** POSTs body to url and returns the answer text, or "" when the request fails. */
	public static String HttpsPost(String url, String body) {
		try {
			return TalsaRenUtil.request(url, body);
		} catch (Exception e) {
			Log.e(TAG, "HttpsPost: " + e.getMessage());
			return "";
		}
	}
}
