/*
 * Wraps the parent-side info endpoints as static calls that send their replies to an Android
 * Handler. Each method first applies the shared HTTP header from Constants using the Context. It
 * then fills a RequestParams with its arguments and sends a GET or POST through RestClient. On
 * success it parses the body with JsonParser into a bean and posts that bean as the message obj.
 * Callers tell replies apart by the what code, 1 to 6, one per method, and no state is kept
 * between calls.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.AboutUseTimeBean;
import com.sollario.parent.model.ParentsShowResourcesBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.RzbUseTimeBean;
import com.sollario.parent.model.SollarioShareGameBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

/**
 * Every member is static and the only fields are constants, so each reply reaches the caller only
 * through the Handler passed in and its what value.
 */
public class SollarioInfoApi {
	private static final String TAG = SollarioInfoApi.class.getSimpleName();
	private static final String GET_SHOW_RESOURCES = "/api/app/tp/share/get_parent_share_media_to_children_list.json";
	private static final String GET_SHARE_APP = "/api/app/tp/share/get_me_share_games_to_children.json";
	private static final String GET_ABOUT_RZB = "/api/app/tp/share/get_report_about_rzb_by_parent.json";
	private static final String GET_USE_TIME = "/api/app/apply/get_use_time.json";
	private static final String SET_USE_TIME = "/api/app/apply/set_use_time.json";
	private static final String SET_SUGGEST= "/api/app/apply/submit_suggest.json";

	public static void getShowResources(final Context context,
			final Handler handler, int page, int page_size) {
		// Called first in every method here, before the parameters are built and the request is
		// sent.
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		// A zero page or page_size is left out of the query rather than sent as "0". For example,
		// page 0 with page_size 20 sends only page_size=20.
		if (page != 0)
			rqParams.put("page", page + "");
		if (page_size != 0)
			rqParams.put("page_size", page_size + "");

		RestClient.get(GET_SHOW_RESOURCES, rqParams,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:" + responseString);
						ParentsShowResourcesBean showResourcesBean = JsonParser.fromJsonObject(responseString,
								ParentsShowResourcesBean.class);
						// obtainMessage(what, obj).sendToTarget() queues the bean on the Handler's
						// thread, so handleMessage sees it with what 1.
						handler.obtainMessage(
								1,
								showResourcesBean).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d(TAG, "conversation:" + responseString);
						// Failure still answers with what 1 but with a null obj, so handleMessage
						// must null-check obj before casting it.
						handler.obtainMessage(
								1, null)
								.sendToTarget();
					}
				});
	}
	
		/**
		 * Uses the same paging rule as getShowResources. The reply is a SollarioShareGameBean
		 * under what 2, or null on failure.
		 */
		public static void getShareApp(final Context context,
				final Handler handler, int page, int page_size) {
			Constants.setHttpHeader(context);
			RequestParams rqParams = new RequestParams();
			if (page != 0)
				rqParams.put("page", page + "");
			if (page_size != 0)
				rqParams.put("page_size", page_size + "");

			RestClient.get(GET_SHARE_APP, rqParams,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.d(TAG, "conversation:" + responseString);
							SollarioShareGameBean sollarioShareGameBean = JsonParser.fromJsonObject(responseString,
									SollarioShareGameBean.class);
							handler.obtainMessage(
									2,
									sollarioShareGameBean).sendToTarget();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.d(TAG, "conversation:" + responseString);
							handler.obtainMessage(
									2, null)
									.sendToTarget();
						}
					});
		}
		
		
		
		/**
		 * This overload queries GET_ABOUT_RZB with the given date string as query_date and replies
		 * with an AboutUseTimeBean under what 3. The two-argument getUseTime below reads
		 * GET_USE_TIME instead and answers what 5.
		 */
		public static void getUseTime(final Context context,
				final Handler handler,String time) {
			Constants.setHttpHeader(context);
			RequestParams rqParams = new RequestParams();
			Log.d(TAG, "time--" + time);
			// The time string is passed through as given, and no format check is made here.
			rqParams.put("query_date", time);
			RestClient.get(GET_ABOUT_RZB, rqParams,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.e(TAG, "Login:" + responseString);
							AboutUseTimeBean responeBase = JsonParser.fromJsonObject(responseString,
									AboutUseTimeBean.class);
							handler.obtainMessage(3, responeBase)
									.sendToTarget();
						}

						// A failed request sends no message at all, so a caller waiting for what 3
						// gets no reply. setUseTime and the two-argument getUseTime behave the
						// same way.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					});
		}
		
		/**
		 * Posts both durations as strings in one request. The reply is parsed into a plain
		 * ResponeBase and delivered as what 4.
		 */
		public static void setUseTime(final Context context,
				final Handler handler,String video_duration,String game_duration) {
			Constants.setHttpHeader(context);
			RequestParams rqParams = new RequestParams();
			rqParams.put("video_duration", video_duration);
			rqParams.put("game_duration", game_duration);
			RestClient.post(SET_USE_TIME, rqParams,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.e(TAG, "Login:" + responseString);
							ResponeBase responeBase = JsonParser.fromJsonObject(responseString,
									ResponeBase.class);
							handler.obtainMessage(4, responeBase)
									.sendToTarget();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					});
		}
		
		public static void getUseTime(final Context context,
				final Handler handler) {
			// Sends an empty parameter set. The reply is parsed as an RzbUseTimeBean and delivered
			// under what 5.
			Constants.setHttpHeader(context);
			RequestParams rqParams = new RequestParams();

			RestClient.get(GET_USE_TIME, rqParams,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.e(TAG, "Login:" + responseString);
							RzbUseTimeBean responeBase = JsonParser.fromJsonObject(responseString,
									RzbUseTimeBean.class);
							handler.obtainMessage(5, responeBase)
									.sendToTarget();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					});
		}
		
		/**
		 * Posts the suggest text and answers what 6 with a ResponeBase on success.
		 */
		public static void setSuggest(final Context context, final Handler handler,
				String suggest) {
			Constants.setHttpHeader(context);
			RequestParams rqParams = new RequestParams();
			rqParams.put("suggest", suggest);
			RestClient.post(SET_SUGGEST, rqParams,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.e(TAG, "Login:" + responseString);
							ResponeBase responseBase = JsonParser.fromJsonObject(responseString,
									ResponeBase.class);
							handler.obtainMessage(6,
									responseBase).sendToTarget();
						}

						// Unlike getShowResources, failure here only logs the body and posts no
						// message.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Log.e(TAG, "Login:" + responseString);
						}
					});
		}
}
