/*
 * Posts a comment on a media item and passes the server's reply, parsed as ResponeBase, to the
 * handler as what 10018. user_id, media_id and play_len are always sent as strings. content and
 * file_id are added only when present, and failures post nothing.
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

public class DeployCommentApi {

	private static final String DEPLOY_COMMENT_URL = "/api/ebox/common/media/deploy_comment.json";

	protected static final String TAG = DeployCommentApi.class.getSimpleName();

	public static void deployComment(final Context context, final Handler handler, int user_id,
			int mediaId, String content , String file_id, long play_len) {
		RequestParams params = new RequestParams();
		Constants.setHttpHeader(context);
		params.put("user_id", String.valueOf(user_id));
		params.put("media_id", String.valueOf(mediaId));
		Log.d(TAG, "mediaId == " + mediaId);
		Log.d(TAG, "user_id == " + user_id);
		// A null or empty value leaves the field out entirely, so a request may carry content,
		// file_id, both or neither; the "".equals test catches any empty string, since != compares
		// references only.
		if (content != null && content != "" && !"".equals(content)) {
			params.put("content", content);
		}
		if (file_id != null && file_id != "" && !"".equals(file_id)) {
			params.put("file_id", file_id);
		}
		// play_len is sent even when it is zero.
		params.put("play_len", String.valueOf(play_len));
		RestClient.post(DEPLOY_COMMENT_URL, params,
				new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.d(TAG, "content == " + responseString);
						ResponeBase message = JsonParser.fromJsonObject
								(responseString, ResponeBase.class);
						handler.obtainMessage(10018,
								message).sendToTarget();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						
					}
				});
	}

}
