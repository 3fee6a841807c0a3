/*
 * Publishes a class post by form POST and delivers the server's ResponeBase to the caller's
 * Handler as what 10012; a failed request sends nothing.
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

public class PublishClzDynApi {

	private static final String TAG = PublishClzDynApi.class.getSimpleName();
	public static final String GET_PUBLISH_CLZDYN_URL = "/api/app/t_published_station/published_systeminfo.json";

	public static void postPublishClzDyn(Context context, final Handler handler, String name, String content, String clz_id, String file_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		// type_dsid is fixed at "3" for every post made by this method.
		params.put("type_dsid", "3");
		// Appending "" turns each argument into a String, so a null name, content, clz_id or
		// file_id is sent as the literal text "null" instead of being left out.
		params.put("name", name + "");
		params.put("content", content + "");
		params.put("clz_id", clz_id + "");
		params.put("file_id", file_id + "");
		RestClient.post(GET_PUBLISH_CLZDYN_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ResponeBase message = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(10012, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

		});

	}

}
