/*
 * Wraps the order and training-enrollment endpoints behind static methods. Each method sets
 * headers, builds RequestParams and calls RestClient, and where a result is returned it arrives
 * through the caller's Handler. getOrderList and getOrderFormList page through lists and parse
 * them into OrderListBean and OrderFormInfoBean. getOrderFormNumber and sendCheckCode post their
 * values and pass the raw response text back. payOk posts an order number and only logs the reply.
 * No state is shared between calls, so each request stands alone.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.OrderFormInfoBean;
import com.sollario.parent.model.OrderListBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class OrderListApi {

	private static final String TAG = OrderListApi.class.getSimpleName();

	public static final String GET_ORDERLIST_URL = "/api/app/os_goods/get_my_order_list.json";
	/**
	 * This path lists training classes and is the one getOrderFormList requests.
	 */
	public static final String GET_ORDERFORM__URL = "/api/app/training/my_training_clz_list.json";
	public static final String GET_ORDERFORMNUMBER__URL = "/api/app/training/submit_order.json";
	public static final String PAYOK__URL = "/api/app/training/train_order_pay.json";
	public static final String SEND_CHECKCODE__URL = "/api/app/training/send_order_check_code.json";

	/**
	 * Replies arrive as what 10029 carrying an OrderListBean. A zero page or page_size is left out
	 * of the query; for example, page 1 with page_size 0 sends only page=1.
	 */
	public static void getOrderList(Context context, final Handler handler,
			int page, int page_size) {

		// Every method here calls Constants.setHttpHeader before handing the request to
		// RestClient.
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		if (0 != page) {
			params.put("page", page + "");
		}
		if (0 != page_size) {
			params.put("page_size", page_size + "");
		}

		RestClient.get(GET_ORDERLIST_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				OrderListBean message = JsonParser.fromJsonObject(
						responseString, OrderListBean.class);
				handler.obtainMessage(10029, message)
						.sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

		});
	}

	
	/**
	 * 生成订单号
	 * @param context
	 * @param handler
	 * @param buy_id
	 * @param training_id 培训ID
	 * @param order_price
	 * @param teacher_id
	 */
	public static void getOrderFormNumber(Context context, final Handler handler,
			String buy_id,String training_id,String order_price,String teacher_id) {

		// All four values are passed through as given strings with no checking, so order_price
		// goes out exactly as the caller formatted it.
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("buy_id",  buy_id);  // buy_id
		params.put("training_id",  training_id);  // 培训主键Id
		params.put("order_price",  order_price);  // 订单价格
		params.put("teacher_id",  teacher_id);  // 老师id

		RestClient.post(GET_ORDERFORMNUMBER__URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String responseString) {
						Log.d(TAG, "conversation:" + responseString);
						// The body is sent unparsed as what 10040, so the receiver must parse the
						// raw text itself.
						handler.obtainMessage(10040,
								responseString).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d(TAG, "conversation:" + responseString);
					}

				});
	}
	
	
	/**
	 * Posts order_no. Both callbacks only log the response, so handler receives no message from
	 * this call.
	 */
	public static void payOk(Context context, final Handler handler,
			String orderNumber) {

		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("order_no",  orderNumber);

		RestClient.post(PAYOK__URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String responseString) {
				Log.d(TAG, "conversation:" + responseString);
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final String responseString, final Throwable throwable) {
				Log.d(TAG, "conversation:" + responseString);
			}

		});
	}
	
	/**
	 * Uses the same paging rule as getOrderList, leaving out zero values, but requests the
	 * training-class list endpoint.
	 */
	public static void getOrderFormList(Context context, final Handler handler,
			int page, int page_size) {

		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		if (0 != page) {
			params.put("page", page + "");
		}
		if (0 != page_size) {
			params.put("page_size", page_size + "");
		}

		RestClient.get(GET_ORDERFORM__URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				OrderFormInfoBean message = JsonParser.fromJsonObject(
						responseString, OrderFormInfoBean.class);
				// Sent as what 10041 with an OrderFormInfoBean; a failure sends 10041 with null.
				handler.obtainMessage(10041, message)
						.sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
						Log.d(TAG, "conversation:" + responseString);
						handler.obtainMessage(10041, null).sendToTarget();
			}

		});
	}
	
	
	/**
	 * 确认报名
	 * @param context
	 * @param handler
	 * @param checkCode
	 */
	public static void sendCheckCode(Context context, final Handler handler,
			String checkCode) {

		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("order_check_code",  checkCode);

		RestClient.post(SEND_CHECKCODE__URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				// The raw body goes out as what 10042 for the receiver to parse.
				handler.obtainMessage(10042, responseString)
				.sendToTarget();
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final String responseString, final Throwable throwable) {
				Log.d(TAG, "conversation:" + responseString);
			}

		});
	}

}
