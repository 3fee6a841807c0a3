/*
 * Fetches parent class-circle info for one query_date and posts the parsed ClassDynamicInfoBean to
 * the caller's Handler as what 10022, dropping failures without notice.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ClassDynamicInfoBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ClassDynamicInfoApi {
	private static final String TAG = ClassDynamicInfoApi.class
			.getSimpleName();
	public static final String GET_CLZ_CIRCLE_INFO_BY_PARENT_URL = "/api/app/tp_circle/get_clz_circle_info_by_parent.json";
	/**
	 * query_date is sent as given. The failure callback is empty, so on error the Handler receives
	 * no message and nothing is logged, leaving the caller with no signal.
	 */
	public static void getClassDynamicInfo(final Context context, final Handler handler,String query_date) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("query_date", query_date);
		RestClient.get(GET_CLZ_CIRCLE_INFO_BY_PARENT_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ClassDynamicInfoBean msg = JsonParser.fromJsonObject(responseString,
								ClassDynamicInfoBean.class);
						handler.obtainMessage(10022, msg).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
					}
				});
	}

	
}
