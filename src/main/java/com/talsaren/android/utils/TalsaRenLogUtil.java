/*
 * Info-level logging of any object, turned to text by String.valueOf.
 */
package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenLogUtil {
	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
