/*
 * Two GET calls with no parameters load settings content. One loads help and feedback data as
 * HelpAndFedbackBean under what 40004, and the other loads ProxyUserBean under what 40008. Both
 * set the HTTP header first and pass null in place of RequestParams. Their failure paths differ:
 * the help request posts nothing, while the proxy-user request posts what 40008 with a null obj.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.HelpAndFedbackBean;
import com.sollario.parent.model.ProxyUserBean;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class HelpAndFedBackApi 
{
	private static final String TAG = HelpAndFedBackApi.class.getSimpleName();
	private static final String GET_HELP_AND_FEDBACK = "/api/app/setting/app_help.json";
	private static final String GET_PROXY_USER = "/api/app/setting/get_root_com.json";
	public static void getHelpAndFedBack(final Context context,final Handler handler){
		
		Constants.setHttpHeader(context);
				RestClient.get(GET_HELP_AND_FEDBACK, null,
						new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:"+responseString);
						HelpAndFedbackBean message = JsonParser.fromJsonObject
								(responseString, HelpAndFedbackBean.class);
						handler.obtainMessage(40004, message).sendToTarget();
					
					}

					// Help failures are silent, so the handler receives no 40004 message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}
	public static void getProxyUser(final Context context,final Handler handler){
		
		Constants.setHttpHeader(context);
		RestClient.get(GET_PROXY_USER, null,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:"+responseString);
				ProxyUserBean message = JsonParser.fromJsonObject
						(responseString, ProxyUserBean.class);
				handler.obtainMessage(40008, message).sendToTarget();
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Reusing 40008 with a null obj means the handler must check obj before use to
				// tell this failure from a parsed reply.
				handler.obtainMessage(40008, null).sendToTarget();
			}
		});
	}

}
