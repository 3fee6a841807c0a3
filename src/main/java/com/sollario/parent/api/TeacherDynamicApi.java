/*
 * Fetches the information list for one user id and posts the parsed TeacherDynamicBean to the
 * caller's Handler as message 10001. A failed request sends no message.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.TeacherDynamicBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class TeacherDynamicApi {

	private static final String TAG = TeacherDynamicApi.class.getSimpleName();
	public final static String TEACHER_DYNAMIC_URL = "/api/app/tp_contact/get_information_list.json";

	public static void getTeacherDynamics(final Context context, final Handler handler, String userId) {

		RequestParams params = new RequestParams();
		// The query key is user_id, with an underscore, unlike the userid key in SettingApi. The
		// id string is sent as given.
		params.add("user_id", userId);

		// Headers are set after the params but before the request is issued.
		Constants.setHttpHeader(context);

		// The request goes out with the user id as a query parameter.
		RestClient.get(TEACHER_DYNAMIC_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.d(TAG, "conversation:" + responseString);
				TeacherDynamicBean bean = JsonParser.fromJsonObject(responseString, TeacherDynamicBean.class);
				// The bean travels in obj with arg1 and arg2 at zero.
				handler.obtainMessage(10001, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});

	}

}
