/*
 * Loads one news item by id and passes the parsed NewsBean to the caller's Handler with what
 * 10013. getNews sets headers, adds the id parameter and issues a GET. The response body is logged
 * before it is parsed.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.NewsBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class NewsApi {
	private static final String TAG = NewsApi.class.getSimpleName();
	
	public static final String GET_NEWS_URL = "/api/app/tp_info_station/get_news_center_by_id.json";
	
	/**
	 * Returns at once. The parsed item arrives later on the handler's thread through sendToTarget.
	 */
	public static void getNews(Context context, final Handler handler,
			String news_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();

		// The news_id argument is sent under the key id.
		params.put("id", news_id);

		RestClient.get(GET_NEWS_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG,"conversation:"+responseString);
				NewsBean message = JsonParser.fromJsonObject(
						responseString, NewsBean.class);
				handler.obtainMessage(10013, message)
						.sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}

		});
	}

}
