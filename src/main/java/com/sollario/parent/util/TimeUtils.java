/*
 * Holds static helpers that turn epoch-millisecond values, Date objects and date strings into
 * display text using SimpleDateFormat patterns, and that build Chinese relative-time, countdown
 * and weekday labels. The pattern constants are meant to be passed as the strFormat argument of
 * the formatting methods. Durations become zero-padded clock strings through chained integer
 * division and remainder by 3600000, 60000 and 1000. The weekday helpers index weekArray by
 * Calendar.DAY_OF_WEEK minus one. No state is shared between calls, because each method builds its
 * own formatter or calendar.
 */
package com.sollario.parent.util;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {
	public static final String TAG = "TimeUtils";

	/**
	 * Matches a plain yyyy-MM-dd string only, rejecting year 0000 and days past each month's
	 * length, and allows 02-29 only in years divisible by 4 but not by 100, or divisible by 400.
	 */
	public final static String DATE_MATCH = "^(?:(?!0000)[0-9]{4}-(?:(?:0[1-9]|1[0-2])-(?:0[1-9]|1[0-9]|2[0-8])|(?:0[13-9]|1[0-2])-(?:29|30)|(?:0[13578]|1[02])-31)|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)-02-29)$";

	/**
	 * Each pattern below uses SimpleDateFormat letters, so MM is month, mm is minute and HH is a
	 * 24-hour clock.
	 */
	public static final String CURRENT_TIME = "yyyy年MM月dd日 HH:mm";
	public static final String DOT_CURRENT_TIME = "yyyy年MM月dd日";
	public static final String DOT_HHMM = "HH:mm";
	public static final String DOT_YYMMDD = "yyyy.MM.dd";
	public static final String DOT_YYMMDDHHMM = "yyyy.MM.dd HH:mm";
	public static final String DOT_YYMMDDHHMMSS = "yyyy.MM.dd HH:mm:ss";
	public static final String DOT_MMDD = "MM.dd";
	public static final String SLASH_MMDD = "MM/dd";
	public static final String SLASH_YYMMDD = "yyyy/MM/dd";
	public static final String SLASH_YYMMDDHHMM = "yyyy/MM/dd HH:mm";
	public static final String SLASH_YYMMDDHHMMSS = "yyyy/MM/dd HH:mm:ss";
	public static final String MINUS_YYMMDD = "yyyy-MM-dd";
	public static final String MINUS_YYMMDDHHMM = "yyyy-MM-dd HH:mm";
	public static final String MINUS_YYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
	public static final String UNSIGNED_YYMMDD = "yyyyMMdd";
	public static final String UNSIGNED_MMDD = "MMdd";
	public static final String UNSIGNED_YYMMDDHHMMSS = "yyyyMMdd HH:mm:ss";
	public static final String UNSIGNED_YYMMDDHHMM = "yyyyMMdd HH:mm";
	public static final String UNSIGNED_HHMMSS = "HHmmss";

	/**
	 * 把一种格式的日期 转换成另一种格式
	 */
	public static String getDateFromString(String strFormat, String strDate) {
		SimpleDateFormat sf = new SimpleDateFormat(strFormat);
		Date d = null;
		String result = null;

		try {
			// Parsing and re-formatting with the same pattern normalises the text, for example
			// padding single-digit fields; SimpleDateFormat is lenient by default, so out-of-range
			// fields roll over rather than fail, and any parse error leaves result null.
			d = sf.parse(strDate);
			long time = d.getTime();
			result = sf.format(Long.valueOf(time));

		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 把long型的时间 转换成指定格式的字符串
	 */
	public static String getDateFromLong(String strFormat, long strDate) {
		SimpleDateFormat sf;
		String result = null;
		// Zero or negative input returns null without formatting; a malformed pattern throws
		// inside the try and also yields null.
		if (strDate > 0) {
			try {
				sf = new SimpleDateFormat(strFormat);
				result = sf.format(Long.valueOf(strDate));

			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 把1375578343902这样的创建时间的long值转化成前多少秒
	 */
	public static String getTimeFromCreateDate(long strDate) {
		Log.d(TAG, "strDate == " + strDate);
		Log.d(TAG, "System.currentTimeMillis() == " + System.currentTimeMillis());
		String timeStr = "";
		if (strDate > 0) {
			// Each larger unit replaces the text only when the previous unit strictly exceeds its
			// limit, so 60 seconds stays "60秒之前"; 7,300,000 ms ago gives 7300 s, then 121 min,
			// then 2 h, which prints as 2 hours ago.
			long seconds = (System.currentTimeMillis() - strDate) / 1000;
			timeStr = seconds + "秒之前";
			if (seconds > 60) {
				long minute = seconds / 60;
				timeStr = minute + "分钟之前";
				if (minute > 60) {
					long hour = minute / 60;
					timeStr = hour + "小时之前";
					if (hour > 24) {
						long day = hour / 24;
						timeStr = day + "天之前";
					}
				}
			}
		}

		return timeStr;
	}

	/**
	 * 把1375578343902这样的创建时间的long值转化成还有多少时间才到开始日期
	 */
	public static String getTimeToStartDate(long strDate) {
		Log.d(TAG, "strDate == " + strDate);
		Log.d(TAG, "System.currentTimeMillis() == " + System.currentTimeMillis());
		String timeStr = "";
		String headStr = "离课堂开始时间还有";
		if (strDate > 0) {
			// A start time already passed returns the fixed already-started message; a
			// non-positive argument returns the empty string.
			long tempTime = strDate - System.currentTimeMillis();
			if (tempTime < 0) {
				timeStr = "已经开始上课了！赶快去吧！";
			} else {
				// The cascade matches getTimeFromCreateDate: 90,000,000 ms ahead gives 90000 s,
				// then 1500 min, then 25 h, and 25 > 24 prints 1 day.
				long seconds = tempTime / 1000;
				timeStr = headStr + seconds + "秒";
				if (seconds > 60) {
					long minute = seconds / 60;
					timeStr = headStr + minute + "分钟";
					if (minute > 60) {
						long hour = minute / 60;
						timeStr = headStr + hour + "小时";
						if (hour > 24) {
							long day = hour / 24;
							timeStr = headStr + day + "天";
						}
					}
				}
			}

		}

		return timeStr;
	}

	/**
	 * 把日期 按指定格式转换成字符串
	 */
	public static String getDateFromDate(String strFormat, Date date) {
		SimpleDateFormat dateformat = new SimpleDateFormat(strFormat);

		return dateformat.format(date);
	}

	public static String getTimeStr(long interval) {
		String time = "";
		// Under one minute gives "00:00:ss", under one hour gives "00:mm:ss", and otherwise the
		// full HH:mm:ss form.
		if (interval < 60000) {
			String second = String.valueOf(interval / 1000);

			if (Integer.parseInt(second) < 10) {
				second = "0" + second;
			}

			time = "00:00:" + second;
		}

		else if (interval < 3600000) {
			String minute = String.valueOf(interval / 60000);
			String second = String.valueOf((interval % 60000) / 1000);

			if (Integer.parseInt(minute) < 10) {
				minute = "0" + minute;
			}

			if (Integer.parseInt(second) < 10) {
				second = "0" + second;
			}

			time = "00:" + minute + ":" + second;
		}

		else {
			// For 3,725,000 ms: 1 hour, remainder 125000 gives 2 minutes, remainder 5000 gives 5
			// seconds, so the result is "01:02:05"; 100 hours or more prints three hour digits.
			String hour = String.valueOf(interval / 3600000);
			String minute = String.valueOf((interval % 3600000) / 60000);
			String second = String.valueOf((interval % 3600000) % 60000 / 1000);

			if (Integer.parseInt(hour) < 10) {
				hour = "0" + hour;
			}

			if (Integer.parseInt(minute) < 10) {
				minute = "0" + minute;
			}

			if (Integer.parseInt(second) < 10) {
				second = "0" + second;
			}

			time = hour + ":" + minute + ":" + second;
		}

		return time;
	}

	public static String getTimeStrMMSS(long interval) {
		String time = "";
		// Minutes are never folded into hours, so 3,725,000 ms becomes "62:05".
		if (interval < 60000) {
			String second = String.valueOf(interval / 1000);

			if (Integer.parseInt(second) < 10) {
				second = "0" + second;
			}

			time = "00:" + second;
		} else {
			String minute = String.valueOf(interval / 60000);
			String second = String.valueOf((interval % 60000) / 1000);

			if (Integer.parseInt(minute) < 10) {
				minute = "0" + minute;
			}

			if (Integer.parseInt(second) < 10) {
				second = "0" + second;
			}

			time = minute + ":" + second;
		}

		return time;

	}

	public static String getTimeYYYYMMDD(String str) {
		String formatDate;

		// Keeps the text before the first "T", such as the date part of an ISO-style timestamp;
		// with no "T", indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		formatDate = str.substring(0, str.indexOf("T"));

		return formatDate;
	}

	/**
	 * Index 0 is Sunday and index 6 is Saturday, matching Calendar.DAY_OF_WEEK values 1 to 7 minus
	 * one.
	 */
	public static String[] weekArray = new String[] { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/* 获取今天是星期几 */
	public static String getWeek(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a valid
		// weekArray index.
		int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return weekArray[index];
	}

	public static String getWeekDay(int week) {
		// java从1~7为周日至周六,而实际的社会周日为0为日期的第一天
		int weekOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int monday_plus;
		// Sunday counts as the last day of the week, so the offset goes back six days to that
		// week's Monday; on Wednesday (4) the offset is 2 - 4 = -2.
		if (weekOfDay == 1) {
			monday_plus = -6;
		} else {
			monday_plus = 2 - weekOfDay;
		}
		GregorianCalendar currentDate = new GregorianCalendar();
		// The week argument counts days after Monday, so 0 is Monday; on Wednesday, week 2 adds -2
		// + 2 = 0 and lands on today.
		currentDate.add(GregorianCalendar.DATE, monday_plus + week);
		Date monday = currentDate.getTime();
		SimpleDateFormat dateformat = new SimpleDateFormat(SLASH_MMDD);
		String preMonday = dateformat.format(monday);
		// weekArray[week + 1] turns the Monday-based count into the Sunday-based array index, so
		// week must be 0 to 5; the result is the weekday name, a newline, then MM/dd.
		return weekArray[week + 1] + "\n" + preMonday;
	}

	public static String getNowTime() {
		Time t = new Time();
		t.setToNow();
		int hour = t.hour;
		int minute = t.minute;
		String hourTemp;
		// Converts to a 12-hour clock where 0 shows as "AM 12" and 12 as "PM 12"; 15:07 becomes
		// "PM 3:07", with minutes padded to two digits and hours left unpadded.
		if (hour >= 12) {
			hour = hour - 12;
			hourTemp = "PM " + (hour == 0 ? 12 : hour);
		} else {
			hourTemp = "AM " + (hour == 0 ? 12 : hour);
		}

		String minuteTemp;
		if (minute < 10) {
			minuteTemp = "0" + minute;
		} else {
			minuteTemp = minute + "";
		}
		return hourTemp + ":" + minuteTemp;
	}

}
