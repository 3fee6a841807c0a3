/*
 * Requests the support data of one published homework and hands the parsed
 * ParentsPublishHomeWorkResourceBean to the caller's Handler as what 10024, after setting headers
 * through Constants.setHttpHeader.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ParentsPublishHomeWorkResourceBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ParentsPublishHomeWorkResourceApi {

	private static final String TAG = ParentsPublishHomeWorkResourceApi.class.getSimpleName();
	public static final String MY_PUBLISH_HOMEWORK_SUPPORT_URL = "/api/app/tp_circle/get_my_publish_homework_support.json";

	public static void getParentsPublishHomeWorkResource(Context context, final Handler handler, int homework_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		// A homework_id of 0 is treated as absent and the parameter is left out; any other value
		// is sent as text, e.g. 42 becomes "42".
		if (homework_id != 0) {
			params.put("homework_id", homework_id + "");
		}
		RestClient.get(MY_PUBLISH_HOMEWORK_SUPPORT_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ParentsPublishHomeWorkResourceBean message = JsonParser.fromJsonObject(responseString, ParentsPublishHomeWorkResourceBean.class);
				handler.obtainMessage(10024, message).sendToTarget();
			}

			// Failures are neither logged nor reported, so the handler only hears about successful
			// replies.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

		});

	}

}
