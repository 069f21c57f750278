/*
 * Keeps one device-wide boolean under a fixed key in its own private preferences file, apart from
 * the per-user agreement flags; it reads as false until it is set.
 */
package com.talsaren.android;

import android.content.Context;

/**
 * Device-wide flag: the permission notice was accepted.
 */
public class TalsaRenPermissionAgreeSharedPreferences {
	private static final String PREFS = "talsaren_permission_agree";
	private static final String KEY = "agree";

	public static boolean TalsaRenPermissionAgreeGetBool(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
	}

	public static void TalsaRenPermissionAgreeSetBool(Context context, boolean agree) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, agree).apply();
	}
}
