/*
 * Submits an order by POST with the receiver's name, district code and address detail, plus
 * optional counts and totals for two kinds of goods. It then posts the parsed ResponeBase to the
 * caller's Handler as message 10022.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ConfirmOrderApi {
    private static final String TAG = ConfirmOrderApi.class.getSimpleName();
    public static final String CONFIRM_ORDER_URL = "/api/app/os_goods/confirm_order.json";

    /**
     * 确认订单
     * 
     * @param context
     * @param handler
     * @param receiver_name
     * @param rec_addr_district_code
     * @param rec_addr_detail
     * @param box_num
     * @param box_total_price
     * @param polatouche_num
     * @param polatouche_total_price
     */
    public static void confirmOrder(final Context context, final Handler handler, String receiver_name,
            String rec_addr_district_code, String rec_addr_detail, int box_num, float box_total_price,
            int polatouche_num, float polatouche_total_price) {

        Constants.setHttpHeader(context);
        RequestParams params = new RequestParams();
        // The three address fields are always added, whatever their value.
        params.put("receiver_name", receiver_name);
        params.put("rec_addr_district_code", rec_addr_district_code);
        params.put("rec_addr_detail", rec_addr_detail);
        // Counts and totals equal to zero are left out, so an order with box_num=2,
        // box_total_price=0 and polatouche_num=0 sends only box_num among the four.
        if (box_num != 0) {
            params.put("box_num", box_num + "");
        }
        if (box_total_price != 0) {
            // A float total is written with Float.toString, so 30f goes out as "30.0" and 12.5f as
            // "12.5". Both 0.0f and -0.0f compare equal to 0 and are skipped.
            params.put("box_total_price", box_total_price + "");
        }
        if (polatouche_num != 0) {
            params.put("polatouche_num", polatouche_num + "");
        }

        if (polatouche_total_price != 0) {
            params.put("polatouche_total_price", polatouche_total_price + "");
        }
        RestClient.post(CONFIRM_ORDER_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                ResponeBase message = JsonParser.fromJsonObject(responseString, ResponeBase.class);
                handler.obtainMessage(10022, message).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                Log.e(TAG, "confirm order failed: " + statusCode, error);
                // Success and failure share what 10022, and a null obj marks failure, so the
                // receiver must check obj before reading the ResponeBase.
                handler.obtainMessage(10022, null).sendToTarget();
            }

        });

    }
}
