/*
 * Submits a score for one media item by form POST and delivers the parsed ResponeBase to the
 * caller's Handler as what 10021; a failed request sends nothing.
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

public class RateMediaApi {

	private static final String TAG = RateMediaApi.class.getSimpleName();

	private static final String RATE_MEDIA_URL = "/api/ebox/common/media/rate_media.json";

	public static void rateMedia(Context context, final Handler handler, int rate_score, int mediaId) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		// Both ints are sent as decimal strings, e.g. rate_score 4 and mediaId 12 become "4" and
		// "12"; the score's range is not checked here.
		params.put("rate_score", rate_score + "");
		params.put("media_id", mediaId + "");
		RestClient.post(RATE_MEDIA_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "content == " + responseString);
				ResponeBase message = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(10021, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

		});

	}

}
