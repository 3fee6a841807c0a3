package org.vince.logcollector;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for org.vince.logcollector's LogCollectorUtility (not obtainable), a working
 * replacement: the device id that names the log file.
 */
public class LogCollectorUtility {

	private static final String PREFS = "logcollector";
	private static final String KEY_MID = "mid";

	/** A stable id for this install: ANDROID_ID, else an id generated once and kept in prefs. */
	public static String getMid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			return androidId;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String mid = prefs.getString(KEY_MID, null);
		if (mid == null) {
			mid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_MID, mid).commit();
		}
		return mid;
	}
}
