package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;

import com.sollario.parent.model.DeliveryAddressBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

/**
 * The parent's delivery addresses: the list (what 60010, a DeliveryAddressBean) and saving one
 * (what 60011, a ResponeBase; null on failure).
 */
public class DeliveryAddressApi {
	private static final String GET_ADDRESSES_URL = "/api/app/os_goods/get_delivery_address.json";
	private static final String SAVE_ADDRESS_URL = "/api/app/os_goods/save_delivery_address.json";

	public static void getAddresses(Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RestClient.get(GET_ADDRESSES_URL, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.obtainMessage(60010, JsonParser.fromJsonObject(responseString, DeliveryAddressBean.class)).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(60010, null).sendToTarget();
			}
		});
	}

	/** Adds an address, or changes the one named by id (null for a new one). */
	public static void saveAddress(Context context, final Handler handler, String id, String name, String mobile,
			String province, String city, String county, String address, String zip, String districtCode) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("province", province);
		params.put("city", city);
		params.put("county", county);
		params.put("address", address);
		params.put("zip", zip);
		params.put("district_code", districtCode);
		RestClient.post(SAVE_ADDRESS_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.obtainMessage(60011, JsonParser.fromJsonObject(responseString, ResponeBase.class)).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.obtainMessage(60011, null).sendToTarget();
			}
		});
	}
}
