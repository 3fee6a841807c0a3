/*
 * Reports that an app, named by its apk name, was shared or used, with a status string, through a
 * POST. The parsed ResponeBase is posted to the caller's Handler as message 10015. The call is
 * asynchronous, and a failed request sends no message.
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

public class ShareAppApi {

    private static final String TAG = ShareAppApi.class.getSimpleName();

    /** 分享接口 */
    public final static String GET_SHARE_APPS_URL = "/api/app/appstore/share_and_use_app.json";

    /**
     * 分享接口
     * 
     * @param apk_name
     *            apk_name
     * @param status
     *            分享状态
     */
    public static void shareApp(final Context context, final Handler handler, String apk_name, String status) {

        Constants.setHttpHeader(context);

        RequestParams params = new RequestParams();

        params.put("apk_name", apk_name);
        // Both values are passed to params.put unchanged, so the status string is sent exactly as
        // the caller wrote it.
        params.put("status", status);

        // This call uses RestClient.post rather than get, so the params go out with a POST to the
        // share endpoint.
        RestClient.post(GET_SHARE_APPS_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                ResponeBase bean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
                // Only the decoded base response is passed on, in obj, with arg1 and arg2 at zero.
                handler.obtainMessage(10015, bean).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });

    }

}
