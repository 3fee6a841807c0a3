/*
 * Fetches the answer list for one homework item and hands the parsed result to the caller's
 * Handler. getHomeworkAnswers calls Constants.setHttpHeader and then issues a GET carrying
 * homework_id. On success it logs the body, parses it into a HomeworkAnswerBean and sends that
 * bean as a message with what 10005.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.HomeworkAnswerBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class HomeworkAnswerApi {

	private static final String TAG = HomeworkAnswerApi.class.getSimpleName();
	
	public static final String HOMEWORK_ANSWER_URL = "/api/app/t_published_station/get_homework_list.json";
	
	/**
	 * Returns before the reply arrives. The result comes back later through sendToTarget, so the
	 * receiver must match what 10005 in its handleMessage.
	 */
	public static void getHomeworkAnswers(Context context,final Handler handler,String homework_id){
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("homework_id", homework_id);
		
		RestClient.get(HOMEWORK_ANSWER_URL, params, new  TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG,"conversation:"+responseString);
				HomeworkAnswerBean message = JsonParser.fromJsonObject(responseString, HomeworkAnswerBean.class);
				handler.obtainMessage(10005,
						message).sendToTarget();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}

		});
	}

}
