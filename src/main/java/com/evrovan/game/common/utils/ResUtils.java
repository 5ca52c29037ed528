/*
 * Each typed getter hands the name and its resource type to one getIdentifier lookup.
 */
package com.evrovan.game.common.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public class ResUtils {

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getResId(context, name, "color");
	}

	public static int getDimenId(Context context, String name) {
		return getResId(context, name, "dimen");
	}

	private static int getResId(Context context, String name, String type) {
		// Searches under the context's package name; a misspelt name yields 0 rather than an
		// exception, so callers must check for 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
