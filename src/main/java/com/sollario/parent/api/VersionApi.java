/*
 * Asks the server for the latest APK version, given the current version and the app name, and
 * posts the parsed VersionBean to the Handler. Unlike the other API classes, success and failure
 * use separate codes, 40005 and 40006, so the Handler can branch on what alone.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.VersionBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class VersionApi {
	private static final String TAG = VersionApi.class.getSimpleName();
	private static final String GET_VERSION = "/api/app/apply/get_apk_latest_version.json";

	public static void getVersion(final Context context,
			final Handler handler, String version,String app_name) {
		Constants.setHttpHeader(context);
		Log.d(TAG, "version--" + version);
		Log.d(TAG, "appName--" + app_name);
		RequestParams rqParams = new RequestParams();
		rqParams.put("version", version);
		rqParams.put("app_name", app_name);
		RestClient.get(GET_VERSION, rqParams,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String responseString) {
						Log.e(TAG, "conversation:" + responseString);
						VersionBean versionBean = JsonParser.fromJsonObject(
								responseString, VersionBean.class);
						handler.obtainMessage(40005, versionBean).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						Log.e(TAG, "conversation:" + responseString);
						// Failure posts what 40006 with no object, so only a 40005 message carries
						// a VersionBean to cast.
						handler.obtainMessage(40006, null).sendToTarget();
					}
				});
	}
}
