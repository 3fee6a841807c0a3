/*
 * Sends the parent app's password and auth-code requests, each as one static call. Every call
 * applies the shared header from Constants, sends form fields through RestClient with PUT or POST,
 * and hands the parsed ResponeBase to the caller's Handler. No state is kept between calls, so
 * every value an endpoint needs arrives as an argument.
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

/**
 * Password and auth-code requests. Replies arrive on the Handler as what 40003 for a password
 * update, 50001 for either auth-code send, 50002 for code validation and 50003 for a reset.
 * A failure sends its what with a null object.
 */
public class UpdatePassWord {
	protected static final String TAG = UpdatePassWord.class.getSimpleName();
	private static final String PUT_UPDATE_MY_PASSWORD_URL = "/api/app/setting/update_pwd.json";
	public static final String OBTAIN_AUTHCODES_ACTIVATION = "/api/app/regist/send_auth_code.json";
	public static final String OBTAIN_AUTHCODES_ACTIVATION_2 = "/api/app/regist/send_fp_auth_code.json";
	public static final String OBTAIN_AUTHCODES_CHECK = "/api/app/regist/validate_auth_code.json";
	public static final String ACTION_OR_FORGET_PASSWORD = "/api/app/regist/reset_password.json";
	
	/**
	 * Sends the old password and the new one twice as form fields with PUT. No check that the two
	 * new values match is made here.
	 */
	public static void updatePassWord(final Context context, final Handler handler,
			 String loginName, String oldPassword,
			String newPassword, String newPasswordConfirm) {
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		rqParams.put("old_password", oldPassword);
		rqParams.put("new_password", newPassword);
		rqParams.put("new_password_confirm", newPasswordConfirm);

		RestClient.put(PUT_UPDATE_MY_PASSWORD_URL, rqParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.e(TAG, "Login:" + responseString);
						ResponeBase responeBase = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(40003, responeBase).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Logs the status code and throwable before the null reply, so failures
						// can be told apart in the log even though the Handler only sees null.
						Log.e(TAG, "update password failed: " + statusCode, throwable);
						handler.obtainMessage(40003, null).sendToTarget();
					}
				});
	}

	/**
	 * Sends the mobile number with the fixed role value "4". The reply shares what 50001 with
	 * obtainAuthCodeForActivationByForgot, so a Handler that starts both cannot tell from the
	 * message which request answered.
	 */
	public static void obtainAuthCodeForActivation(final Context context,
			final Handler handler, String mobileNO) {
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		Log.d(TAG, mobileNO);
		rqParams.put("mobile", mobileNO);
		rqParams.put("role",  "4");
		RestClient.post(OBTAIN_AUTHCODES_ACTIVATION, rqParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "responseString :" + responseString);
						ResponeBase remmodel = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(50001, remmodel).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.obtainMessage(50001, null).sendToTarget();
					}
				});
	}
	
	/**
	 * Sends the same fields and uses the same reply code as obtainAuthCodeForActivation. Only the
	 * endpoint differs: send_fp_auth_code instead of send_auth_code.
	 */
	public static void obtainAuthCodeForActivationByForgot(final Context context,
			final Handler handler, String mobileNO) {
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		Log.d(TAG, mobileNO);
		rqParams.put("mobile", mobileNO);
		rqParams.put("role",  "4");
		RestClient.post(OBTAIN_AUTHCODES_ACTIVATION_2, rqParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "responseString :" + responseString);
						ResponeBase remmodel = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(50001, remmodel).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.obtainMessage(50001, null).sendToTarget();
					}
				});
	}
	
	/**
	 * Sends mobile and authcode without a role, unlike the two send calls. The code is passed
	 * through unchecked, so an empty string reaches the server as it is.
	 */
	public static void obtainAuthCodeCheck(final Context context,
			final Handler handler, String mobileNO,String code) {
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		rqParams.put("mobile", mobileNO);
		rqParams.put("authcode", code);
		RestClient.post(OBTAIN_AUTHCODES_CHECK, rqParams,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "responseString :" + responseString);
						ResponeBase remmodel = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(50002, remmodel).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.obtainMessage(50002, null).sendToTarget();
					}
				});
	}
	
	/**
	 * The parameter order differs from the field order: password, then confirmation, then the user
	 * id, which is sent as login_name. For example, a call of activationOrForgetPassword(ctx, h,
	 * "pw", "pw", id) resets with the id last.
	 */
	public static void activationOrForgetPassword(final Context context,
			final Handler handler, String password, String password_confirm,String user_id) {
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		Log.d(TAG, "ddddd--"+user_id);
		rqParams.put("login_name", user_id);
		rqParams.put("password", password);
		rqParams.put("password_confirm", password_confirm);
		rqParams.put("role",  "4");
		// Uses PUT like updatePassWord, while the three auth-code requests use POST.
		RestClient.put(ACTION_OR_FORGET_PASSWORD, rqParams,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "responseString :" + responseString);
						ResponeBase remmodel = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(50003, remmodel).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Logs the status code and throwable so that the null reply on what 50003
						// can be traced to its cause.
						Log.e(TAG, "reset password failed: " + statusCode, throwable);
						handler.obtainMessage(50003, null).sendToTarget();
					}
				});
	}
	
}
