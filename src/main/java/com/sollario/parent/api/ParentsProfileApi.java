/*
 * Wraps the parent-profile and children endpoints as static calls that report back through an
 * Android Handler. Each method first calls Constants.setHttpHeader with the given context, then
 * sends a GET or a form POST through RestClient with a TextHttpResponseHandler. On success the
 * body is logged, usually parsed by JsonParser into a model bean, and posted to the caller's
 * handler as a Message whose what code identifies the call. Only getChildrenList sends a message
 * on failure; the other failure callbacks at most log the body.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.model.ChildrenProfileBean;
import com.sollario.parent.model.ParentsProfileBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.UserInfoBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ParentsProfileApi {

	/**
	 * Log tag used by every callback in this class, including the anonymous response handlers.
	 */
	protected static final String TAG = ParentsProfileApi.class.getSimpleName();

	/**
	 * Relative endpoint paths passed to RestClient; PUT_PARENTS_PROFILE_URL serves both profile
	 * update methods, and each other path is used by one method here.
	 */
	private static final String GET_PARENTS_PROFILE_URL = "/api/app/tp_contact/get_parents_profile.json";
	private static final String PUT_PARENTS_PROFILE_URL = "/api/app/parents/profile/update_parents_profile.json";
	private static final String GET_CHILDREN_PROFILE_URL = "/api/app/parents/children/get_my_children.json";
	private static final String GET_UPDATE_TIME = "/api/app/tp_circle/update_user_last_create_date.json";
	private static final String GET_CHILDREN_LIST = "/api/app/parents/children/children_list.json";
	private static final String ADD_CHILDREN = "/api/app/regist/regist_student.json";
	

	/**
	 * Fetches the parent profile with no parameters and delivers a ParentsProfileBean as what
	 * 30002; on failure the body is only logged and the handler receives nothing.
	 */
	public static void getParentsProfile(Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RestClient.get(GET_PARENTS_PROFILE_URL, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ParentsProfileBean message = JsonParser.fromJsonObject(responseString, ParentsProfileBean.class);
				handler.obtainMessage(30002, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "conversation:" + responseString);
			}

		});
	}

	/**
	 * Posts the fields of a UserInfoBean as form parameters and delivers the parsed ResponeBase as
	 * what 30004. Province and city are sent as names while district takes the county code, and
	 * school and clz are always empty strings, so this call never carries a school or class.
	 */
	public static void putParentsProfile(Context context, final Handler handler, UserInfoBean profileBean) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("login_name", profileBean.getNumber());
		params.put("name", profileBean.getName());
		params.put("gender", profileBean.getGenderType());
		params.put("student_no", profileBean.getStudentNo());
		params.put("signature", profileBean.getSignature());
		params.put("contact_addr", profileBean.getContactAddr());
		params.put("province", profileBean.getProvinceName());
		params.put("city", profileBean.getCityName());
		params.put("district", profileBean.getCountyCode());
		params.put("school", "");
		params.put("clz", "");
		params.put("user_id", profileBean.getUserId());
		params.put("birth_date", profileBean.getBirthday());
		RestClient.post(PUT_PARENTS_PROFILE_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Log.d(TAG, "putParentsProfile:" + content);
				ResponeBase message = JsonParser.fromJsonObject(content, ResponeBase.class);
				handler.obtainMessage(30004, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {

			}
		});

	}
	/**
	 * Saves one child's record through the parent update endpoint: the address fields go out
	 * empty, while school_id, clz_id and card_no come from the ChildrenInfo. The numeric id
	 * becomes the user_id string, e.g. 57 becomes "57". The reply uses the same what 30004 as
	 * putParentsProfile, so a handler serving both cannot tell them apart by code alone.
	 */
	public static void putChildrenProfile(Context context, final Handler handler, ChildrenListBean.ChildrenInfo profileBean) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("login_name", profileBean.login_name);
		params.put("name", profileBean.name);
		params.put("gender", profileBean.gender);
		params.put("student_no", profileBean.student_no);
		params.put("signature", "");
		params.put("contact_addr", "");
		params.put("province", "");
		params.put("city", "");
		params.put("district", "");
		params.put("school_id", profileBean.org_id);
		params.put("clz_id", profileBean.clzId);
		params.put("user_id", String.valueOf(profileBean.id));
		params.put("birth_date", profileBean.birth_date);
		params.put("card_no", profileBean.card_no);
		
		
		RestClient.post(PUT_PARENTS_PROFILE_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Log.d(TAG, "putParentsProfile:" + content);
				ResponeBase message = JsonParser.fromJsonObject(content, ResponeBase.class);
				handler.obtainMessage(30004, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				Log.d(TAG, "putParentsProfile:" + content);
			}
		});

	}
	
	/**
	 * Fetches the current user's children and delivers a ChildrenProfileBean as what 30006;
	 * failures send nothing.
	 */
	public static void getChildrenProfile(Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RestClient.get(GET_CHILDREN_PROFILE_URL, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString:" + responseString);
				ChildrenProfileBean message = JsonParser.fromJsonObject(responseString, ChildrenProfileBean.class);
				handler.obtainMessage(30006, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

		});
	}

	/**
	 * Sends a GET to the update-time endpoint; the reply is only logged, and no message is sent on
	 * either outcome.
	 */
	public static void getUpdateTime(Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RestClient.get(GET_UPDATE_TIME, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString:" + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

		});
	}

	/**
	 * Delivers a ChildrenListBean with what 30007, or an empty what 10 on failure.
	 */
	public static void getChildrenList(Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RestClient.get(GET_CHILDREN_LIST, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString:" + responseString);
				 ChildrenListBean message = JsonParser.fromJsonObject(responseString, ChildrenListBean.class);
				 handler.obtainMessage(30007, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "responseString:" + responseString);
				// sendEmptyMessage leaves msg.obj null, so callers must check for what 10 before
				// casting obj to ChildrenListBean.
				handler.sendEmptyMessage(10);
			}

		});
	}

	/**
	 * Registers a child under a school and class using the parent's mobile and password. Unlike
	 * the other calls, the raw response text, not a parsed bean, is delivered as what 30008, so
	 * the handler does the parsing.
	 */
	public static void addChildren(Context context, final Handler handler,
			String org_id,String clz_id,String parent_mobile,String password,String child_name,String gender_type,String districtCode) {
		// Declared final so the anonymous callback below can read it.
		final int msg_what = 30008;
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		
		params.put("org_id", org_id);
		params.put("clz_id", clz_id);
		params.put("parent_mobile", parent_mobile);
		params.put("password", password);
		params.put("child_name", child_name);
		params.put("gender_type", gender_type);
		params.put("districtCode", districtCode);
			
		RestClient.post(ADD_CHILDREN, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString:" + responseString);
				handler.obtainMessage(msg_what, responseString).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "responseString:" + responseString);
			}

		});
	}
}
