/*
 * Fetches one page of the teacher circle for a class and posts the parsed TeacherCircleBean to the
 * caller's Handler as message 10006. The paging fields are optional: a zero page or page_size is
 * left out of the query. Failures are only logged at debug level and send no message.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.TeacherCircleBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class TeacherCircleApi {

    private static final String TAG = TeacherCircleApi.class.getSimpleName();
    /** 老师圈接口 */
    public final static String TEACHER_CIRCLE_URL = "/api/app/tp_circle/get_teacher_circle.json";

    /**
     * 教师圈接口
     * 
     * @param clz_id
     *            班级id
     */
    public static void getTeacherCircle(final Context context, final Handler handler, String clz_id, int page, int page_size) {

        RequestParams params = new RequestParams();
        params.add("clz_id", clz_id);

        // Zero means the field is left out. For example, page 0 with page_size 20 sends only
        // clz_id and page_size=20.
        if (page != 0) {
            params.put("page", page + "");
        }
        if (page_size != 0) {
            params.put("page_size", page_size + "");
        }

        // Header setup comes after the params are built but still before RestClient.get. Being set
        // before the request is what matters.
        Constants.setHttpHeader(context);

        RestClient.get(TEACHER_CIRCLE_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);

                TeacherCircleBean bean = JsonParser.fromJsonObject(responseString, TeacherCircleBean.class);
                // The page number is not carried in the message, so a receiver that tracks pages
                // has to keep its own count.
                handler.obtainMessage(10006, bean).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "conversation:" + responseString);
            }
        });

    }

}
