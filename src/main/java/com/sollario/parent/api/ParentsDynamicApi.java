/*
 * Sends eight per-category query dates to one GET endpoint and passes the parsed ParentDynamicBean
 * to the caller's Handler with what 10002. Each date is read as a long from preferences, under the
 * user id joined to a category suffix. It is formatted as yyyy-MM-dd HH:mm:ss, and the current
 * time is used instead when formatting yields null. The method only reads these preferences, so
 * the values it sends depend on whatever stored them earlier.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ParentDynamicBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.TimeUtils;

import java.util.Calendar;

import org.apache.http.Header;

public class ParentsDynamicApi {
	private static final String TAG = ParentsDynamicApi.class.getSimpleName();
	
	public static final String PARENTS_DYNAMIC_URL = "/api/app/tp_info_station/get_init_info_station.json";

	/**
	 * Takes no paging arguments. Everything sent comes from preferences and the clock.
	 */
	public static void getParentsDynamics(Context context,
			final Handler handler) {

		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();

		Calendar c = Calendar.getInstance();
		// 当前系统时间，用作未保存查询日期时的默认值
		c.add(Calendar.DATE, 0);

		// The current time is captured once as epoch milliseconds. Every fallback below therefore
		// formats the same instant.
		String sysCurrentTime = c.getTime().getTime() + "";
		// 教师查询日期
		String teacher_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(context,
						Constants.getUserId(context)
								+ "teacher_query_date", 0L));
		// Whenever getDateFromLong returns null, the date falls back to now. The default passed
		// for a missing key is 0L, and that value is formatted before this check runs.
		if (null == teacher_query_date) {
			teacher_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}

		// 孩子查询日期
		String children_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(context,
						Constants.getUserId(context)
								+ "children_query_date", 0L));
		if (null == children_query_date) {
			children_query_date = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss",
					Long.parseLong(sysCurrentTime));
		}

		// 班级通知查询日期
		String clz_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss",
				PreferencesUtils.getLong(context,
						Constants.getUserId(context) + "clz_query_date",
						0L));
		if (null == clz_query_date) {
			clz_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		// 收藏查询日期
		String collectno_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss",
				PreferencesUtils.getLong(context,
						Constants.getUserId(context)
								+ "collection_query_date", 0L));
		// The preference key here is collection_query_date, but the parameter is sent as
		// collectno_query_date. Renaming either one changes what is read or what is sent.
		if (null == collectno_query_date) {
			collectno_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		// 动态新闻查询日期
		String news_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss",
				PreferencesUtils.getLong(context,
						Constants.getUserId(context) + "new_query_date",
						0L));
		// This date is read under new_query_date and sent as news_query_date.
		if (null == news_query_date) {
			news_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		// 游戏查询日期
		String game_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss",
				PreferencesUtils.getLong(context,
						Constants.getUserId(context) + "game_query_date",
						0L));
		if (null == game_query_date) {
			game_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		// 资源查询日期
		String resource_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss",
				PreferencesUtils.getLong(context,
						Constants.getUserId(context)
								+ "resource_query_date", 0L));
		if (null == resource_query_date) {
			resource_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		// 培训
		String train_query_date = TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss",
				PreferencesUtils.getLong(context,
						Constants.getUserId(context) + "train_query_date",
						0L));
		// This date is stored under train_query_date but sent as training_query_date, the last
		// entry in the parameter list.
		if (null == train_query_date) {
			train_query_date = TimeUtils.getDateFromLong(
					"yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		Log.d(TAG, "train_query_date:: "+ train_query_date);

		// Preference keys are the user id joined to a suffix; for example, user id 42 reads
		// 42teacher_query_date. The parameter names below are separate strings from those keys.
		params.add("teacher_query_date", teacher_query_date);
		params.add("children_query_date", children_query_date);
		params.add("clz_query_date", clz_query_date);
		params.add("collectno_query_date", collectno_query_date);
		params.add("news_query_date", news_query_date);
		params.add("game_query_date", game_query_date);
		params.add("resource_query_date", resource_query_date);
		params.add("training_query_date", train_query_date);

		// Returns before the reply arrives. The handler receives what 10002 only from onSuccess.
		RestClient.get(PARENTS_DYNAMIC_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG,"conversation:"+responseString);
						ParentDynamicBean message = JsonParser.fromJsonObject(
								responseString, ParentDynamicBean.class);
						handler.obtainMessage(10002, message)
								.sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

				});
	}

}
