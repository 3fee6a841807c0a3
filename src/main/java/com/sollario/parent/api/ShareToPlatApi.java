/*
 * Shares an object, given by id and type, either to a set of classes or to the growth box
 * platform. Each target has its own POST, and the parsed ResponeBase goes to the caller's Handler.
 * Both methods post under the same code, 10086, so a receiver that starts both cannot tell the
 * replies apart by code. A failed request is only logged, and the handler is not told.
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

public class ShareToPlatApi {

	private static final String TAG = ShareToPlatApi.class.getSimpleName();

	/** 共享到班级平台 */
	private final static String URL_SHARE_TO_CLASS_PLATFORM = "/api/app/tp/share/share_to_clz.json";
	/** 共享到成长宝盒平台 */
	private final static String URL_SHARE_TO_RZB_PLATFORM = "/api/app/tp/share/share_to_box.json";
	/**
	 * 共享到班级平台
	 * 
	 * @param object_id
	 *            对象id
	 * @param object_type
	 *            对象类型
	 * @param clz_ids
	 *            班级ID
	 */
	public static void shareToClass(final Context context, final Handler handler, String object_id, String object_type, String clz_ids) {

		Constants.setHttpHeader(context);

		RequestParams params = new RequestParams();
		// The server field names are obj_id and obj_type, not the Java parameter names. clz_ids is
		// sent as a single string, exactly as the caller built it.
		params.add("obj_id", object_id);
		params.add("obj_type", object_type);
		params.add("clz_ids", clz_ids);

		RestClient.post(URL_SHARE_TO_CLASS_PLATFORM, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString contact:" + responseString);
				ResponeBase contactBean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				// Success posts the bean as obj under 10086.
				handler.obtainMessage(10086, contactBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failure only writes the body to the error log, so no message reaches the
				// handler.
				Log.e(TAG, "contact:" + responseString);
			}
		});
	}

	/**
	 * 共享到成长宝盒平台
	 * 
	 * @param object_id
	 *            对象id
	 * @param object_type
	 *            对象类型
	 */
	public static void shareToRZB(final Context context, final Handler handler, String object_id, String object_type) {

		Constants.setHttpHeader(context);

		RequestParams params = new RequestParams();
		// The object fields are the same as in shareToClass, but no clz_ids is sent.
		params.add("obj_id", object_id);
		params.add("obj_type", object_type);

		RestClient.post(URL_SHARE_TO_RZB_PLATFORM, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString contact:" + responseString);
				ResponeBase contactBean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				// This reuses code 10086, the same code shareToClass posts.
				handler.obtainMessage(10086, contactBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "contact:" + responseString);
			}
		});
	}
}
