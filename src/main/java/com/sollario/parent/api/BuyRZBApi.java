/*
 * Wraps two store calls: getGoodList GETs the goods list and posts a BuyRZBBean with what 0, and
 * getOrderNumber POSTs an order built from a SubmitOrderBean and posts the OrderBean with what
 * 10026. Each sets headers through Constants before sending. Failures only log the response body,
 * so the handler receives a message only on success.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.BuyRZBBean;
import com.sollario.parent.model.OrderBean;
import com.sollario.parent.model.SubmitOrderBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class BuyRZBApi {
	private final static String TAG=BuyRZBApi.class.getSimpleName();
	private final static String GET_GOOD_LIST_URL= "/api/app/os_goods/get_good_list.json";
	private final static String GET_ORDER_NUMBER_URL= "/api/app/order/submit_order.json";
	public static void getGoodList(Context context,final Handler handler){
		RequestParams params=new RequestParams();
		Constants.setHttpHeader(context);
		RestClient.get(GET_GOOD_LIST_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				BuyRZBBean message = JsonParser.fromJsonObject(
						responseString, BuyRZBBean.class);
				// The distinct what values, 0 here and 10026 for orders, let one handler serve
				// both calls.
				handler.obtainMessage(
						0, message)
						.sendToTarget();
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "conversation:" + responseString);
			}
		});
	}
	public static void getOrderNumber(Context context,final Handler handler,SubmitOrderBean mSubmitOrderBean){
		// mSubmitOrderBean must not be null; toString runs here, before any parameter is read.
		Log.d(TAG, "mSubmitOrderBean == "+mSubmitOrderBean.toString());
		RequestParams params=new RequestParams();
		// fee_amount is always sent as text, while valid_month_num is left out when 0 and
		// ship_phone when null; every other field is passed as it stands.
		params.put("fee_amount", String.valueOf(mSubmitOrderBean.fee_amount));
		if (mSubmitOrderBean.valid_month_num!=0) {
			params.put("valid_month_num", String.valueOf(mSubmitOrderBean.valid_month_num));
		}
		params.put("ship_name", mSubmitOrderBean.ship_name);
		if (mSubmitOrderBean.ship_phone!=null) {
			params.put("ship_phone", mSubmitOrderBean.ship_phone);	
		}
		params.put("ship_address", mSubmitOrderBean.ship_address);
		params.put("ship_mobile", mSubmitOrderBean.ship_mobile);
		params.put("ship_zip_code", mSubmitOrderBean.ship_zip_code);
		params.put("product_id", mSubmitOrderBean.product_id);
		params.put("product_sn", mSubmitOrderBean.product_sn);
		params.put("product_name", mSubmitOrderBean.product_name);
		params.put("product_sale_price", mSubmitOrderBean.product_sale_price);
		params.put("product_quantity", mSubmitOrderBean.product_quantity);
		params.put("product_type", mSubmitOrderBean.product_type);
		params.put("product_old_price", mSubmitOrderBean.product_old_price);
		Constants.setHttpHeader(context);
		// Unlike the other calls in these API classes this one is a POST, so the order fields
		// travel in the request body.
		RestClient.post(GET_ORDER_NUMBER_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				OrderBean message = JsonParser.fromJsonObject(
						responseString, OrderBean.class);
				handler.obtainMessage(
						10026, message)
						.sendToTarget();
			}

			// No message is posted on failure, so a caller waiting on 10026 must not block on a
			// reply.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "conversation:" + responseString);
			}
		});
		
	}
	
}
