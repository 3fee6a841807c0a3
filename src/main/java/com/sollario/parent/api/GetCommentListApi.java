/*
 * Requests one page of comments for a media item with a GET and posts the parsed Comments to the
 * handler as what 10019. A failed request posts nothing.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.Comments;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class GetCommentListApi {

	private static final String GET_COMMENT_LIST_URL = "/api/ebox/common/media/get_comment_list.json";
	
	protected static final String TAG = GetCommentListApi.class.getSimpleName();

	public static void getCommentList(final Context context, final Handler handler, int mediaId,
			int pagesize, int page ) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("media_id", mediaId);
		// Zero means unset: page_size and page are each left out when 0. For example, (42, 0, 3)
		// sends media_id=42 and page=3 only.
		if (pagesize != 0) {
			params.put("page_size", pagesize);
		}
		if (page != 0) {
			params.put("page", page);
		}
		RestClient.get(GET_COMMENT_LIST_URL, params,
				new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.d(TAG, "content == " + responseString);
						Comments message = JsonParser.fromJsonObject
								(responseString, Comments.class);
						handler.obtainMessage(10019,
								message).sendToTarget();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						
					}
				});
	}
}
