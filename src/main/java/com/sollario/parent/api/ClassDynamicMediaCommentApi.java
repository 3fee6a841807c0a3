/*
 * Loads the comment list for one class-circle media item and posts the parsed
 * ClassDynamicMediaCommentListBean to the caller's Handler as what 10020.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ClassDynamicMediaCommentListBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ClassDynamicMediaCommentApi{
	private static final String TAG = ClassDynamicMediaCommentApi.class
			.getSimpleName();
	public static final String GET_CLASSDYNAMIC_MEDIACOMMENT_URL = "/api/app/tp_circle/get_media_comment_list.json";
	public static void getClassDynamicMediaComments(final Context context, final Handler handler,String media_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		// media_id is the only parameter and is sent unchanged.
		params.put("media_id", media_id);
		RestClient.get(GET_CLASSDYNAMIC_MEDIACOMMENT_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ClassDynamicMediaCommentListBean msg = JsonParser.fromJsonObject(responseString,
								ClassDynamicMediaCommentListBean.class);
						// The bean arrives as obj on the Looper thread the Handler is bound to.
						handler.obtainMessage(10020, msg).sendToTarget();
					}

					// Failures are dropped without logging or a message, so a caller waiting for
					// 10020 gets nothing back.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}

	
}
