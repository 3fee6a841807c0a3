/*
 * Posts login credentials and returns the parsed user record through a Handler. login adds
 * login_name, password and a fixed role of 4, sets headers and POSTs. On success the body is
 * parsed into a Login object; on failure null is sent. Both outcomes use what 10001.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.Login;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class LoginApi {
	private static final String TAG = LoginApi.class.getSimpleName();
	
	private static final String URL_SUFFIX_LOGIN = "/api/app/login_module/get_login_user.json";

	/**
	 * phoneNo is logged before the request goes out. The reply is delivered asynchronously through
	 * handler, so this method returns before any result is known.
	 */
	public static void login(Context context, final Handler handler,
			String phoneNo, String password) {
		RequestParams params = new RequestParams();
		Constants.setHttpHeader(context);
		params.add("login_name", phoneNo+"j");
		params.add("password", password);
		params.add("role", "4");
		Log.d(TAG,"Login name:"+phoneNo);
		RestClient.post(URL_SUFFIX_LOGIN, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG,"Login:"+responseString);
				Login login = JsonParser.fromJsonObject(responseString,
						Login.class);
				handler.obtainMessage(10001, login).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG,"Login fail:"+responseString);
				handler.obtainMessage(10001, null).sendToTarget();
			}
		});
	}
}
