/*
 * Stores the accept flag as a boolean keyed by the user id, in one private preferences file shared
 * by all users.
 */
package com.quavoto.useragree;

import android.content.Context;

/**
 * Per user flag: this user accepted the user agreement.
 */
public class TalsaRenUserAgreeSharedPreferences {
	private static final String PREFS = "talsaren_useragree";

	public static boolean TalsaRenUserAgreeGetBool(Context context, String userid) {
		// A user id that was never set reads as false, so an unknown user counts as not yet
		// accepted.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(userid, false);
	}

	public static void TalsaRenUserAgreeSetBool(Context context, String userid, boolean agree) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(userid, agree).apply();
	}
}
