package com.talsaren.android.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app package.
 */
public class TalsaRenRhelper {
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return get(context, name, "drawable");
	}

	/** A style, used as a dialog theme. */
	public static int getStyleableResIDByName(Context context, String name) {
		return get(context, name, "style");
	}

	/** The colour value itself (for setTextColor), not its id. */
	public static int getColorResIDByName(Context context, String name) {
		return context.getResources().getColor(get(context, name, "color"));
	}
}
