/*
 * Pages through collection content in three ways: the items of one album number, a keyword search,
 * and the recommended albums selected by an is_rec flag. Every method has the same shape: build
 * the query params, drop page and page_size when they are zero, set headers through Constants,
 * issue a GET through RestClient, and parse the body with JsonParser. Search and recommended both
 * yield a CollectionBean, under what 10033 and 10032 respectively.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.CollectionBean;
import com.sollario.parent.model.CollectionListBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class CollectionListApi {
	private final static String TAG = CollectionListApi.class.getSimpleName();
	public static final String GET_COLLECTIONLIST_URL = "/api/app/online_video/get_collects_by_no.json";
	public static final String GET_COLLECTION_SEARCH_URL = "/api/app/online_video/query_all_collectno.json";
	public static final String GET_COLLECTION_RECOMMED_URL = "/api/app/online_video/get_all_collectno.json";

	/**
	 * 按照专辑获取
	 * 
	 * @param context
	 * @param handler
	 * @param collect_no
	 * @param page
	 * @param page_size
	 */
	public static void getCollectionList(final Context context, final Handler handler, int collect_no, int page, int page_size) {

		// collect_no is logged before the request, so the album number shows up in the log even
		// when the call fails.
		Log.d(TAG, "collect_no:" + collect_no);
		RequestParams params = new RequestParams();
		// collect_no is an int, so 12 is sent as "12"; a value of 0 is still sent, unlike page and
		// page_size.
		params.put("collect_no", collect_no + "");
		// A zero page or page_size is left out, so getCollectionList(ctx, h, 12, 0, 20) sends only
		// collect_no=12 and page_size=20.
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_COLLECTIONLIST_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				CollectionListBean message = JsonParser.fromJsonObject(responseString, CollectionListBean.class);
				// Success reaches the handler as what 10031 with a CollectionListBean; failure as 10034.
				handler.obtainMessage(10031, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				Log.e(TAG, "conversation:" + responseString);
				handler.obtainMessage(10034, null).sendToTarget();
			}

		});

	}

	/**
	 * 搜索
	 * 
	 * @param context
	 * @param handler
	 * @param query_key
	 * @param page
	 * @param page_size
	 */

	public static void getCollectionByQuerykey(final Context context, final Handler handler, String query_key, int page, int page_size) {

		RequestParams params = new RequestParams();
		// query_key is passed unchanged; no trimming or validation happens here.
		params.put("query_key", query_key);
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_COLLECTION_SEARCH_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				CollectionBean message = JsonParser.fromJsonObject(responseString, CollectionBean.class);
				// Search results are posted as 10033, while recommended albums, parsed into the
				// same CollectionBean type, use 10032, so a screen that handles both must switch
				// on what.
				handler.obtainMessage(10033, message).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				Log.e(TAG, "conversation:" + responseString);
				handler.obtainMessage(10034, null).sendToTarget();
			}

		});

	}

	/**
	 * 获取推荐专辑
	 * 
	 * @param context
	 * @param handler
	 * @param is_rec
	 * @param page
	 * @param page_size
	 */

	public static void getCollectionRecommed(final Context context, final Handler handler, String is_rec, int page, int page_size) {

		RequestParams params = new RequestParams();
		// is_rec is a String sent verbatim; this method gives it no meaning of its own.
		params.put("is_rec", is_rec);
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_COLLECTION_RECOMMED_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				CollectionBean collectionBean = JsonParser.fromJsonObject(responseString, CollectionBean.class);
				handler.obtainMessage(10032, collectionBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				Log.e(TAG, "conversation:" + responseString);
				handler.obtainMessage(10034, null).sendToTarget();
			}

		});

	}

}
