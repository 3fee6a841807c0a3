/*
 * Fetches the first-level resource type list and posts the parsed ResourceTypeBean to the caller's
 * Handler as message 10014. getResourceTypes returns at once and the bean arrives later. No
 * message is sent when the request fails.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ResourceTypeBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ResourceTypeApi {

	private static final String TAG = ResourceTypeApi.class.getSimpleName();
	/** 资源类别接口 */
	public final static String GET_RESOURCE_TYPE_URL = "/api/app/tp_info_station/get_first_resource_type_list.json";

	/**
	 * 资源类别接口
	 */
	public static void getResourceTypes(final Context context, final Handler handler) {

		// Constants.setHttpHeader runs before RestClient.get, so whatever it configures from the
		// context is in place when the request is issued.
		Constants.setHttpHeader(context);

		RequestParams params = new RequestParams();

		RestClient.get(GET_RESOURCE_TYPE_URL, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ResourceTypeBean bean = JsonParser.fromJsonObject(responseString, ResourceTypeBean.class);
				// The bean is passed as obj only, with arg1 and arg2 at zero.
				handler.obtainMessage(10014, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

	}

}
