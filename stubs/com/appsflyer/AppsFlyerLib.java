// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): records the events it gets instead of
// sending them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static AppsFlyerLib instance;

	/** Each tracked event as "name currency values", values as they were when tracked. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private String currencyCode;

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		String event = eventName + " " + currencyCode + " " + eventValues;
		Log.i(TAG, "trackEvent " + event);
		events.add(event);
	}
}
