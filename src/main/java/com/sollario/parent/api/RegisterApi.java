/*
 * Supports the registration flow: address, school, grade and class lookups, plus the final parent
 * registration. Each method calls Constants.setHttpHeader, sends a GET (a form POST for register)
 * through RestClient, and on success parses the reply and posts it to the caller's Handler with a
 * fixed what code: 60001 provinces, 60002 cities, 60003 districts, 60004 schools, 60007 grades,
 * 60005 classes and 60006 registration. The lookups take progressively narrower keys
 * (province_code, city_code, district_code, org_id, grade_id). Every lookup reply is parsed into
 * the same AddressBean type, so the handler must rely on the what code to know which level
 * arrived. No failure callback sends a message.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.AsyncHttpResponseHandler;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class RegisterApi {

	private static final String TAG = RegisterApi.class.getSimpleName();
	// 注册
	private static final String URL_REGISTER = "/api/app/regist/regist_parent.json";
	// 获取地址信息接口
	private static final String URL_PROVINCES = "/api/app/regist/get_provinces.json";
	// 获取地址信息接口
	private static final String URL_CITYS = "/api/app/regist/get_province_cities.json";
	// 获取地址信息接口
	private static final String URL_COUNTYS = "/api/app/regist/get_city_districts.json";
	// 获取学校信息接口
	private static final String URL_SCHOOL = "/api/app/regist/get_district_school.json";
	// 获取年级班级信息接口
	private static final String URL_GRADE_CLASS = "/api/app/regist/get_grade_class.json";

	// 获取年级信息接口
	private static final String URL_SCHOOL_GRADE = "/api/app/regist/get_school_grade.json";

	// 获取班级信息接口
	private static final String URL_SCHOOL_CLASS = "/api/app/regist/get_school_class.json";

	/**
	 * Registers a parent account together with one child under org_id and clz_id; the reply is
	 * parsed as a plain ResponeBase and delivered as what 60006. If the request fails, a caller
	 * waiting for 60006 receives nothing.
	 */
	public static void register(Context context, final Handler handler, String org_id, String clz_id, String mobile, String password,
			String child_name, String gender_type) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("org_id", org_id);
		params.put("clz_id", clz_id);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("child_name", child_name);
		params.put("gender_type", gender_type);
		RestClient.post(URL_REGISTER, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(TAG, "Login:" + responseString);
				ResponeBase address = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(60006, address).sendToTarget();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

		});

	}

	/**
	 * Lists provinces with an empty parameter set and delivers the AddressBean as what 60001.
	 */
	public static void getProvinces(Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		RestClient.get(URL_PROVINCES, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(TAG, "Login:" + responseString);
				AddressBean address = JsonParser.fromJsonObject(responseString, AddressBean.class);
				handler.obtainMessage(60001, address).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

		});

	}

	public static void getCitys(Context context, final Handler handler, String province_code) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("province_code", province_code);
		RestClient.get(URL_CITYS, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(TAG, "Login:" + responseString);
				AddressBean address = JsonParser.fromJsonObject(responseString, AddressBean.class);
				handler.obtainMessage(60002, address).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

		});

	}

	public static void getCountys(Context context, final Handler handler, String city_code) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("city_code", city_code);
		RestClient.get(URL_COUNTYS, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(TAG, "Login:" + responseString);
				AddressBean address = JsonParser.fromJsonObject(responseString, AddressBean.class);
				handler.obtainMessage(60003, address).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

		});

	}

	public static void getSchools(Context context, final Handler handler, String district_code) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("district_code", district_code);
		// Unlike the other lookups, this one uses AsyncHttpResponseHandler, so the body arrives as
		// raw bytes and nothing is logged. new String decodes the bytes with the platform default
		// charset before JsonParser reads them.
		RestClient.get(URL_SCHOOL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				AddressBean address = JsonParser.fromJsonObject(content, AddressBean.class);
				handler.obtainMessage(60004, address).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
 

		});

	}

	/**
	 * Fetches the classes of one grade in one school from URL_GRADE_CLASS, keyed by both org_id
	 * and grade_id, and delivers them as what 60005.
	 */
	public static void getClasses(Context context, final Handler handler, String org_id, String grade_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("org_id", org_id);
		params.put("grade_id", grade_id);
		Log.e(TAG, "org_ID" + org_id + "grade_ID" + grade_id);
		RestClient.get(URL_GRADE_CLASS, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "" + responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(TAG, "" + responseString);
				AddressBean address = JsonParser.fromJsonObject(responseString, AddressBean.class);
				handler.obtainMessage(60005, address).sendToTarget();

			}
 
		});

	}

	/**
	 * Fetches the grades of one school by org_id and delivers them as what 60007; grades use 60007
	 * while classes use 60005, so the codes do not follow the lookup order.
	 */
	public static void getGrade(Context context, final Handler handler, String org_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("org_id", org_id);
		Log.e(TAG, "org_id:" + org_id);
		RestClient.get(URL_SCHOOL_GRADE, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e(TAG, "Logingrade:" + responseString);
				AddressBean address = JsonParser.fromJsonObject(responseString, AddressBean.class);
				handler.obtainMessage(60007, address).sendToTarget();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});

	}
}
