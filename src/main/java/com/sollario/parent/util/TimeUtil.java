/*
 * Formats millisecond timestamps as a Chinese-style date or as hours and minutes in the default
 * time zone. It formats durations with ' for minutes and '' for seconds.
 */
package com.sollario.parent.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	public static String getDateTime(long timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(timeStamp));
	}

	public static String getHourAndMin(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time));
	}

	/**
	 * Returns only the HH:mm form of the timestamp, whatever its day.
	 */
	public static String getChatTime(long timesamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		int temp = Integer.parseInt(sdf.format(today))
				- Integer.parseInt(sdf.format(otherDay));
		return getHourAndMin(timesamp);
	}

	public static String getRecordTime(long timestamp) {
		// Milliseconds are truncated to whole seconds. For example, 125000 gives 2'5'', exactly
		// 60000 gives 1', and 59999 gives 59''.
		long second = timestamp / 1000;
		String time = "";
		if (second < 60) {
			time = second + "''";
		} else if (second == 60) {
			time = "1'";
		} else {
			long minute = (second / 60);
			long seconds = second % 60;
			time = minute + "'" + seconds + "''";
		}
		return time;
	}
}
