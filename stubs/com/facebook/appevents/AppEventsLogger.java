// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger): records the
// events it gets instead of sending them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	/** Each logged event as "name", "name value parameters" or "purchase amount currency". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private AppEventsLogger() {}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		record(eventName);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		record(eventName + " " + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		record("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
	}

	private void record(String event) {
		Log.i(TAG, "logEvent " + event);
		events.add(event);
	}
}
