/*
 * Fetches either the homework list or the question list, chosen by a flag, from two endpoints
 * parsed into the same bean type. Either way the TeacherHomeworkAndQuestionBean reaches the
 * caller's Handler as message 10003. A receiver that asks for both lists therefore has to track
 * which request it made. Failure sends no message.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.TeacherHomeworkAndQuestionBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class TeacherHomeworkAndQuestionApi {

	private static final String TAG = TeacherHomeworkAndQuestionApi.class.getSimpleName();
	/** 作业列表接口 */
	public final static String TEACHER_HOMEWORKS_URL = "/api/app/t_published_station/get_homework_list.json";
	/** 提问列表接口 */
	public final static String TEACHER_QUESTION_URL = "/api/app/t_published_station/get_question_list.json";

	/**
	 * 作业/提问列表接口
	 * 
	 * @param isHomework
	 *                     true: 作业列表 false:提问列表
	 */
	public static void getTeacherHomeworks(final Context context, final Handler handler, String userId, boolean isHomework) {

		Constants.setHttpHeader(context);

		// The empty start value is always replaced: true picks the homework URL and false picks
		// the question URL.
		String url = "";
		if (isHomework == true) {
			url = TEACHER_HOMEWORKS_URL;
		} else {
			url = TEACHER_QUESTION_URL;
		}

		RequestParams params = new RequestParams();
		params.add("user_id", userId);

		RestClient.get(url, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.d(TAG, "conversation:" + responseString);
				TeacherHomeworkAndQuestionBean bean = JsonParser.fromJsonObject(responseString, TeacherHomeworkAndQuestionBean.class);
				// The message does not say which list it holds, because both branches post under
				// code 10003.
				handler.obtainMessage(10003, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

	}

}
