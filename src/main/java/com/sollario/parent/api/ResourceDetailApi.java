/*
 * Fetches the synchronous-lesson detail for one grade id and posts the parsed ResponeBase to the
 * caller's Handler as message 10027. getResourceDetail returns at once and the result arrives
 * later. If the request fails, the handler gets no message, because onFailure is empty.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ResourceDetailApi {

	private static final String TAG = ResourceDetailApi.class.getSimpleName();
	/** 同步课堂资源详情接口 */
	public final static String GET_RESOURCE_DETAIL_URL = "/api/app/device/synlesson/get_synlesson_by_id.json";

	/**
	 * 获取同步课堂资源详情
	 */
	public static void getResourceDetail(final Context context, final Handler handler, final int grade_id) {

		Constants.setHttpHeader(context);

		RequestParams params = new RequestParams();
		// The int is sent as its decimal string, so grade_id 3 becomes "3". Zero is sent too,
		// since nothing here skips it.
		params.put("grade_id", grade_id + "");

		RestClient.get(GET_RESOURCE_DETAIL_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ResponeBase detailResourceBean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				// The bean travels in obj with arg1 and arg2 left at zero, so a receiver tells
				// this reply apart by what alone.
				handler.obtainMessage(10027, detailResourceBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

}
