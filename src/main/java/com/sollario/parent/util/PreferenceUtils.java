/*
 * Thin typed getters and setters over the default SharedPreferences of the given context. Each
 * call looks the preferences up again, and each setter commits its one value at once.
 */
package com.sollario.parent.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings and login data, in the default shared preferences.
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		// Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
		// if the key was stored with another type.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes to disk synchronously and returns success as a boolean, which this method
		// ignores; the calling thread waits for the write.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static long getPrefLong(Context context, String key, long defaultValue) {
		// As with the other getters, a key stored under another type raises ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
	}

	public static void setPrefLong(Context context, String key, long value) {
		// Each setter opens its own editor, so values set in separate calls are written in
		// separate commits.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Returns defaultValue when the key has never been set.
	 */
	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
