/*
 * Records an app download on the server with a POST and passes the parsed ResponeBase to the
 * handler as what 10028. A failed request posts nothing.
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

public class DownLoadAppRecordApi {

	private static final String TAG = DownLoadAppRecordApi.class.getSimpleName();
	public static final String POST_DOWNLOAD_RECORD_URL = "/api/app/appstore/add_download_record.json";

	public static void postDownLoadAppRecord(final Context context,final Handler handler,int apk_id,String result_type){
		
		Constants.setHttpHeader(context);
		
		RequestParams params = new RequestParams();
		// An apk_id of 0 is treated as absent and left out of the request.
		if(apk_id != 0){
			params.put("apk_id", apk_id+"");
		}
		// Concatenating with "" turns a null result_type into the text "null", so this parameter
		// is always present.
		params.put("result_type", result_type+"");
		
		RestClient.post(POST_DOWNLOAD_RECORD_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:"+responseString);
						ResponeBase message = JsonParser.fromJsonObject
								(responseString, ResponeBase.class);
						
						handler.obtainMessage(10028, message).sendToTarget();
					
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
					}
				});
	}
}
