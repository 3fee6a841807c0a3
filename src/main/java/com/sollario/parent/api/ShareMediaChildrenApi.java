/*
 * Asks the server to share one media item, given by its id, to children, and posts the parsed
 * ResponeBase to the caller's Handler as message 10016. The request is a GET with media_id as its
 * only parameter. A failed request sends no message.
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

public class ShareMediaChildrenApi {

    private static final String TAG = ShareMediaChildrenApi.class.getSimpleName();
    /** 分享媒体至小孩 */
    public final static String SHARE_MEDIA_URL = "/api/app/tp/share/share_media_to_children.json";

    /**
     * 分享媒体至小孩
     */
    public static void shareMediaToChildren(final Context context, final Handler handler, String media_id) {

        Constants.setHttpHeader(context);

        RequestParams params = new RequestParams();

        // The id string is handed to params.put unchanged, with no check for empty input.
        params.put("media_id", media_id);

        RestClient.get(SHARE_MEDIA_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                ResponeBase bean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
                // The bean is posted in obj with arg1 and arg2 at zero, so the receiver switches
                // on code 10016 alone.
                handler.obtainMessage(10016, bean).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });

    }

}
