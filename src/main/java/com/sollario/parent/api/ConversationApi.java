/*
 * Fetches the latest conversations for a user. The user id is sent as user_id in a GET, and the
 * reply is parsed into Conversations and posted to the handler as what 20001.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.Conversations;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ConversationApi {

	/**
	 * Public, unlike the other endpoint paths, so code outside this class can refer to it.
	 */
	public static final String URL_SUFFIX_CONVERSATION = "/api/app/conversation/get_latest_conversation.json";
	
	private static final String TAG = ConversationApi.class.getSimpleName();
	
	public static void getConversations(final Context context,final Handler handler,String userId) {
		RequestParams params = new RequestParams();
		Constants.setHttpHeader(context);
		params.add("user_id", userId);
		RestClient.get(URL_SUFFIX_CONVERSATION, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:"+responseString);
						Conversations conversation = JsonParser.fromJsonObject(responseString, Conversations.class);
						
						handler.obtainMessage(20001, conversation).sendToTarget();
					
					}

					// A failed request posts nothing, so the handler is never told of it.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
					}
				});
	}
}
