package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ResourceBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

/**
 * Requests the resource center list. The parsed bean reaches the caller's Handler as message
 * 10011, with the type and page it was asked for as arg1 and arg2.
 */
public class ResourceApi {

	private static final String TAG = ResourceApi.class.getSimpleName();
	/** 资源接口 */
	public final static String GET_RESOURCE_URL = "/api/app/tp_info_station/get_resource_center_list.json";

	/**
	 * 资源接口
	 */
	public static void getResources(final Context context, final Handler handler, final int media_type, final int type, final String media_name, final int page, final int page_size) {

		Constants.setHttpHeader(context);

		RequestParams params = new RequestParams();

		// A zero page or page_size is left out of the query rather than sent as "0".
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}
		params.put("media_type", media_type + "");
		// A null media_name is left out of the query.
		if (media_name != null) {
			params.put("media_name", media_name);
		}
		params.put("type", type + "");

		RestClient.get(GET_RESOURCE_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ResourceBean bean = JsonParser.fromJsonObject(responseString, ResourceBean.class);
				handler.obtainMessage(10011, type, page, bean).sendToTarget();
			}

			// Nothing is posted on failure, so 10011 arrives only after a successful response.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

	}

}
