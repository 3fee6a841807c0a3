/*
 * Loads the detail of one collection item by its integer id with a GET request and posts the
 * parsed CollectionDetailBean to the caller's Handler as message 10038.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.CollectionDetailBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class CollectionDetailApi {
    private final static String TAG = CollectionDetailApi.class.getSimpleName();
    public static final String GET_COLLECTIONDETAIL_URL = "/api/app/online_video/get_video_by_collect_item_id.json";

    public static void getCollectionDetail(final Context context, final Handler handler, int collect_item_id) {

        RequestParams params = new RequestParams();
        // The int id becomes text by concatenation, so 57 is sent as "57".
        params.put("collect_item_id", collect_item_id + "");
        Constants.setHttpHeader(context);
        RestClient.get(GET_COLLECTIONDETAIL_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                CollectionDetailBean message = JsonParser.fromJsonObject(responseString, CollectionDetailBean.class);
                handler.obtainMessage(10038, message).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                Log.e(TAG, "getCollectionDetail failed, status " + statusCode, error);
                // Failure posts the same what, 10038, as success but with a null obj, so
                // handleMessage must check msg.obj for null before casting. The status code and
                // exception go only to the log.
                handler.obtainMessage(10038, null).sendToTarget();
            }

        });

    }

}
