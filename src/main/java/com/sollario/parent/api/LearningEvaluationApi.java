/*
 * Requests a page of the evaluation list and reports the outcome through a Handler.
 * getEvaluationList sets headers, builds optional paging parameters and issues a GET. On success
 * the body is parsed into a LearningEvaluationBean; on failure null is sent instead. Both outcomes
 * use what 10030… no, what 30000, so the receiver tells them apart only by whether obj is null.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.LearningEvaluationBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class LearningEvaluationApi {

	private static final String TAG = LearningEvaluationApi.class.getSimpleName();
	
	public static final String MSG_EVALUATION_LIST = "/api/app/p/children_event/get_children_evaluation_list.json";
	
	public static void getEvaluationList(Context context, final Handler handler,
			int page,int page_size){
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();

		// A zero page or page_size leaves that parameter out of the query. For example, page 2
		// with page_size 0 sends only page=2.
		if(0 != page){			
			params.put("page", page+"");
		}
		if(0 != page_size){			
			params.put("page_size", page_size+"");
		}
		
		RestClient.get(MSG_EVALUATION_LIST,
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess (int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:" + responseString);
						LearningEvaluationBean message = JsonParser.fromJsonObject(
								responseString, LearningEvaluationBean.class);
						handler.obtainMessage(30000,
								message).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "conversation:" + responseString);
						// The receiver therefore hears back on failure as well as on success, with
						// the same what and a null obj.
						handler.obtainMessage(30000,null).sendToTarget();
					}

				});
	}

}
