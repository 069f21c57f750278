/*
 * Logs a throwable at error level with its stack trace; a null message shows as "null".
 */
package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenExceptionUtil {
	private static final String TAG = "TalsaRenException";

	public static void handle(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
