/*
 * Wraps four collection requests: listing the user's collections page by page, asking whether one
 * collection is followed, and following or unfollowing it. Each method builds RequestParams, calls
 * Constants.setHttpHeader, sends through RestClient and parses the body with JsonParser into a
 * bean. The two reads use GET and the add and delete use POST. Results reach the caller only as
 * Handler messages: 10030, 10035, 10036 and 10037 on success, each carrying its bean as obj. No
 * state is kept between calls, and every method is static and stands alone.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.CollectionBean;
import com.sollario.parent.model.CollectionManagerBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

/**
 * @类描述：收藏管理
 */
public class CollectionApi {
	private final static String TAG = CollectionApi.class.getSimpleName();
	public static final String GET_COLLECTION_ATTENTION_URL = "/api/app/tp_fav/get_attention.json";
	public static final String COLLECTION_ADD_URL = "/api/app/tp_fav/online_video_attention.json";
	public static final String COLLECTION_DELETE_URL = "/api/app/tp_fav/cancel_my_attention.json";
	// 我的收藏no
	public static final String GET_COLLECTION_URL = "/api/app/online_video/get_my_collectno.json";

	/**
	 * 
	 * 我的收藏no
	 * 
	 * @param context
	 * @param handler
	 * @param query_time
	 * @param page
	 * @param page_size
	 */
	public static void getCollections(final Context context, final Handler handler, String query_time, int page, int page_size) {

		RequestParams params = new RequestParams();
		// query_time is always sent, and string concatenation turns a null value into the text
		// "null" rather than dropping the parameter.
		params.put("query_time", query_time + "");
		// A zero page or page_size counts as unset and is not sent, so page=2 with page_size=0
		// sends only query_time and page=2.
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}
		// In every method of this file, setHttpHeader runs before the RestClient call, just ahead
		// of sending the request.
		Constants.setHttpHeader(context);
		RestClient.get(GET_COLLECTION_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				// The body is parsed into CollectionBean, the same type that the search and
				// recommended calls in CollectionListApi return, but it is posted under what
				// 10030, so the receiver can tell them apart.
				CollectionBean message = JsonParser.fromJsonObject(responseString, CollectionBean.class);
				handler.obtainMessage(10030, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				Log.e(TAG, "responseString:" + responseString);
				handler.obtainMessage(10034, null).sendToTarget();
			}

		});

	}

	/**
	 * 查询收藏关注状态
	 * 
	 * @param context
	 * @param handler
	 * @param collectno_id
	 */
	public static void getCollectionAttention(Context context, final Handler handler, String collectno_id) {

		RequestParams params = new RequestParams();
		// collectno_id is passed through unchanged as a String, unlike the int ids elsewhere that
		// are converted with + "".
		params.put("collectno_id", collectno_id);

		Constants.setHttpHeader(context);
		RestClient.get(GET_COLLECTION_ATTENTION_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.d(TAG, "responseString:" + responseString);
				// The attention state arrives as a CollectionManagerBean posted under 10035.
				CollectionManagerBean bean = JsonParser.fromJsonObject(responseString, CollectionManagerBean.class);
				handler.obtainMessage(10035, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

				Log.e(TAG, "responseString:" + responseString);
				// 10034 with a null obj is the failure code shared by my collections, the attention query,
				// add and delete here, and by the search and recommended calls in CollectionListApi. A
				// receiver cannot tell which request failed from the message alone.
				handler.obtainMessage(10034, null).sendToTarget();
			}

		});
	}

	/**
	 * 收藏视频
	 * 
	 * @param context
	 * @param handler
	 * @param collectno_id
	 */
	public static void addCollection(final Context context, final Handler handler, String collectno_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("collectno_id", collectno_id);
		// Add and delete go out as POST and parse the reply only into ResponeBase, so no
		// collection data comes back to the receiver.
		RestClient.post(COLLECTION_ADD_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.d(TAG, "responseString:" + responseString);
				ResponeBase data = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				// 10036 marks an add reply, while delete posts 10037 with the same bean type, so
				// the what value is the only way to tell the two replies apart.
				handler.obtainMessage(10036, data).sendToTarget();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

				Log.e(TAG, "responseString:" + responseString);
				handler.obtainMessage(10034, null).sendToTarget();

			}
		});

	}

	/**
	 * 取消收藏
	 * 
	 * @param context
	 * @param handler
	 * @param collectno_id
	 */
	public static void delCollection(final Context context, final Handler handler, String collectno_id) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("collectno_id", collectno_id);
		RestClient.post(COLLECTION_DELETE_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.d(TAG, "responseString:" + responseString);
				ResponeBase data = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(10037, data).sendToTarget();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

				Log.e(TAG, "responseString:" + responseString);
				handler.obtainMessage(10034, null).sendToTarget();

			}
		});

	}
}
