package com.talsaren.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once and kept in the app's preferences, so it stays the same across starts.
 */
public class UniversalID {
	private static final String PREFS = "talsaren_universal_id";
	private static final String KEY = "id";

	public static String getUniversalID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
