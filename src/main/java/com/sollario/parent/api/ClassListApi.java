/*
 * Fetches a class list for one query date with a GET request and passes the parsed ClassListBean
 * to the caller's Handler as message 10007. The method returns nothing, so that message is the
 * only way the result reaches the caller.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ClassListBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

/**
 * @类描述：家校圈班级列表
 */
public class ClassListApi {
    private final static String TAG = ClassListApi.class.getSimpleName();
    public static final String CLASS_LIST_URL = "/api/app/tp_circle/get_clz_list.json";
    /**
     * 家校圈班级列表
     * 
     * @param context
     * @param handler
     * @param query_date
     */
    public static void getClassList(final Context context, final Handler handler, String query_date) {
        Constants.setHttpHeader(context);
        RequestParams params = new RequestParams();
        // query_date is sent exactly as given; there is no null or format check here.
        params.add("query_date", query_date);
        RestClient.get(CLASS_LIST_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                ClassListBean message = JsonParser.fromJsonObject(responseString, ClassListBean.class);
                // obtainMessage(what, obj).sendToTarget() queues the bean on the Handler's own
                // Looper, so the receiver reads it in handleMessage on that thread rather than
                // inside this callback.
                handler.obtainMessage(10007, message).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
            }
        });
    }

}
