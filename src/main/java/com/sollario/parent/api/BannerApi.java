/*
 * Fetches banner images for either the game store or the news center and posts the parsed
 * BannerBean to the caller's Handler with what 10010. The flag only picks the URL; the request
 * carries no query parameters.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.BannerBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class BannerApi {
	private final static String TAG=BannerApi.class.getSimpleName();
	public final static String GET_NEWS_BANNER_URL="/api/app/tp_info_station/get_news_center_banner_image.json";
	public final static String GET_GAME_BANNER_URL="/api/app/tp_info_station/get_app_stroe_apk_banner_image.json";
	public static void getBanners(Context context,final Handler handler,boolean isGameBanner){
		RequestParams params=new RequestParams();
		String url;
		// Both banner kinds reply with what 10010, so a handler that asks for both cannot tell the
		// replies apart by what alone.
		if (isGameBanner) {
			url=GET_GAME_BANNER_URL;
		}else {
			url=GET_NEWS_BANNER_URL;
		}
		Constants.setHttpHeader(context);
		RestClient.get(url, null, new TextHttpResponseHandler() {
		
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				BannerBean message = JsonParser.fromJsonObject(
						responseString, BannerBean.class);
				handler.obtainMessage(
						10010, message)
						.sendToTarget();
			}
		
			// Failure posts no message, so the caller gets no reply for a failed banner request.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}
}
