/*
 * Fetches the detail record of one app store APK by apk_id and posts the parsed AppDetailBean to
 * the caller's Handler with what 10017. Headers are set through Constants before the GET is sent.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.AppDetailBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class AppDetailApi {
	private final static String TAG = AppDetailApi.class.getSimpleName();
	public final static String GET_APPDETAIL_URL = "/api/app/tp_info_station/get_app_stroe_apk_detail.json";
	public static void getAppDetail(Context context,final Handler handler,int apk_id){
		RequestParams params=new RequestParams();
		// apk_id is sent as given, including 0, unlike the optional paging values in
		// AppApi.getApps.
		params.put("apk_id", String.valueOf(apk_id));
		Constants.setHttpHeader(context);
		RestClient.get(GET_APPDETAIL_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:" + responseString);
						AppDetailBean message = JsonParser.fromJsonObject(
								responseString, AppDetailBean.class);
						handler.obtainMessage(
								10017, message)
								.sendToTarget();
					}

					// A failed request posts no message, so a handler waiting for 10017 hears
					// nothing back.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}
}
