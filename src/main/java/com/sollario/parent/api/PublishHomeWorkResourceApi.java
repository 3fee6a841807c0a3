/*
 * Two homework submission calls, each of which form-POSTs through RestClient after
 * Constants.setHttpHeader and reports to an Android Handler. publishHomeWorkResource sends a
 * homework_id with optional text or file and a play length, and delivers a ResponeBase as what
 * 10023. submitHomeworkAnswer posts an answer and delivers a SubmitHomeworkBean as
 * MSG_HOMEWORK_SUBMIT (1004). Neither one reports a failure to the handler.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.SubmitHomeworkBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class PublishHomeWorkResourceApi {

	protected static final String TAG = PublishHomeWorkResourceApi.class.getSimpleName();
	private static final String PUBLISHED_HOMEWORK_URL = "/api/app/t_published_station/published_homework_support.json";
	private static final String URL_HOMEWORK_ANSWER = "/api/app/course/submit_term_course_homeworks.json";
	private static final int MSG_HOMEWORK_SUBMIT = 1004;

	public static void publishHomeWorkResource(Context context, final Handler handler, int homework_id, String content, String file_id, long play_len) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("homework_id", homework_id + "");
		Log.d(TAG, "homework_id == " + homework_id);
		Log.d(TAG, "content == " + content);
		// content is added only when it is non-null and non-empty; the equals check is what
		// catches an empty string built at runtime, because != compares references.
		if (content != null && content != "" && !"".equals(content)) {
			params.put("content", content);
		}

		if (file_id != null && file_id != "" && !"".equals(file_id)) {
			params.put("file_id", file_id);
		}
		// play_len is always sent, even when no file is attached, e.g. 0 becomes "0".
		params.put("play_len", play_len + "");
		RestClient.post(PUBLISHED_HOMEWORK_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "content == " + responseString);
				ResponeBase message = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(10023, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

		});

	}

	public static void submitHomeworkAnswer(Context context, final Handler handler, int type, String homeworkId, String meida_url, String file_id,
			String play_len, String content) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("homework_id", homeworkId);
		params.put("meida_url", meida_url);
		// file_id is sent only when type is 0 and file_id is non-null; for any other type only
		// homework_id, meida_url and content are posted.
		if (type==0&&file_id != null) {
			params.put("file_id", file_id);
		}
		params.put("content", content);
		RestClient.post(URL_HOMEWORK_ANSWER, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "MSG_HOMEWORK_ANSWER responseString contact:" + responseString);
				SubmitHomeworkBean homeworkBean = JsonParser.fromJsonObject(responseString, SubmitHomeworkBean.class);
				handler.obtainMessage(MSG_HOMEWORK_SUBMIT, homeworkBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "contact:" + responseString, throwable);
			}

		});
	}

}
