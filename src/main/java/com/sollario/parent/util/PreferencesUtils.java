package com.sollario.parent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept apart from the settings: the last query time of each
 * section per user, and the running download's id.
 */
public class PreferencesUtils {

	private static final String NAME = "sollario_times";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return prefs(context).getLong(key, defaultValue);
	}

	/** The stored value, or -1 when there is none. */
	public static long getLong(Context context, String key) {
		return getLong(context, key, -1);
	}

	public static boolean putLong(Context context, String key, long value) {
		return prefs(context).edit().putLong(key, value).commit();
	}
}
