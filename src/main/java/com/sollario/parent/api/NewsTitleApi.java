/*
 * Fetches a page of news-center titles and passes the parsed NewsTitleBean to the caller's Handler
 * with what 10009. getNewsTitle builds optional paging parameters, sets headers and then issues a
 * GET.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.NewsTitleBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class NewsTitleApi {
	private static final String TAG = NewsTitleApi.class.getSimpleName();
	
	public static final String GET_NEWS_TITLE_URL = "/api/app/tp_info_station/get_news_center.json";
	
	public static void getNewsTitle(Context context, final Handler handler,
			int page,int page_size){
		
		RequestParams params = new RequestParams();

		// A page or page_size of 0 is left out of the query. So getNewsTitle(ctx, h, 0, 0) sends
		// no paging parameters at all.
		if(0 != page){			
			params.put("page", page+"");
		}
		if(0 != page_size){			
			params.put("page_size", page_size+"");
		}
		
		// Header setup only has to come before RestClient.get. Here it runs after the parameters
		// are built.
		Constants.setHttpHeader(context);
		RestClient.get(GET_NEWS_TITLE_URL,
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG,"conversation:"+responseString);
						NewsTitleBean message = JsonParser.fromJsonObject(
								responseString, NewsTitleBean.class);
						handler.obtainMessage(10009, message)
						.sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

				});
		
	}

}
