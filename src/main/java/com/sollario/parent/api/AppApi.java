/*
 * Fetches one page of the app store list and posts the parsed AppBean to the caller's Handler with
 * what 10008. Request headers are set through Constants before the GET, and the reply arrives
 * later in the response callbacks, never as a return value.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.AppBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class AppApi {
	private final static String TAG = AppApi.class.getSimpleName();
	public final static String GET_APPS_URL = "/api/app/tp_info_station/get_app_stroe_apk.json";
	public static void getApps(Context context,final Handler handler, int page, int page_size){
		RequestParams params = new RequestParams();
		// A zero page or page_size leaves that parameter out of the query entirely.
		if (page!=0) {
			params.put("page", String.valueOf(page));
		}
		if (page_size!=0) {
			params.put("page_size", String.valueOf(page_size));
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_APPS_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:" + responseString);
						AppBean message = JsonParser.fromJsonObject(
								responseString, AppBean.class);
						// Success and failure share what 10008; on failure obj is null, so
						// handlers must check it before use.
						handler.obtainMessage(
								10008,
								message).sendToTarget();
					}

					// Failures post a message with no AppBean, so the handler still hears back.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "getApps failed, status " + statusCode, throwable);
						handler.obtainMessage(10008, null).sendToTarget();
					}
				});
	}
}
