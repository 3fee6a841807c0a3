/*
 * Three independent GETs: the favourites list, personal points, and one post's detail by id. Each
 * sets headers, calls RestClient.get and, once the response arrives, parses it into its own bean
 * and posts it to the caller's Handler under its own code: 40001, 40002 or 40007. The methods
 * share no state and can be called in any order. On failure the favourites and post-detail calls
 * still post their code with a null obj, while the points call posts nothing.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.FavDetailBean;
import com.sollario.parent.model.SettingCollectBean;
import com.sollario.parent.model.SettingScoreBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class SettingApi {

    private static final String TAG = SettingApi.class.getSimpleName();
    /** 获取收藏信息列表 */
    private final static String GET_SETTING_FAV_URL = "/api/app/tp_fav/my_fav.json";
    /** 查询个人积分 */
    private final static String PUT_SETTING_SCORE_URL = "/api/app/setting/my_point.json";
    /** 获取帖子详细内容 */
    private final static String GET_FAV_DETAIL_URL = "/api/app/tp_circle/get_clz_circle_by_id.json";

    /**
     * 获取收藏信息列表
     */
    public static void getSettingFav(final Context context, final Handler handler, String userId) {

        // Header setup comes before the request so it applies to this call.
        Constants.setHttpHeader(context);

        RequestParams params = new RequestParams();
        params.add("userid", userId);

        RestClient.get(GET_SETTING_FAV_URL, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                SettingCollectBean bean = JsonParser.fromJsonObject(responseString, SettingCollectBean.class);
                // A receiver of 40001 must accept a null obj as well as a bean, because the
                // failure path below sends null under the same code.
                handler.obtainMessage(40001, bean).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Posting null under the same code lets the receiver learn that the request ended
                // in failure instead of waiting for a reply that never comes.
                handler.obtainMessage(40001, null).sendToTarget();
            }
        });

    }

    /**
     * 查询个人积分
     */
    public static void getSettingScore(final Context context, final Handler handler, String userId) {

        Constants.setHttpHeader(context);

        RequestParams params = new RequestParams();
        params.add("userid", userId);

        RestClient.get(PUT_SETTING_SCORE_URL, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                SettingScoreBean bean = JsonParser.fromJsonObject(responseString, SettingScoreBean.class);
                // Points arrive under 40002. Unlike the other two methods, a failure posts nothing
                // for this code.
                handler.obtainMessage(40002, bean).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }

    /**
     * 根据Id获取帖子详细内容
     */
    public static void getFavDatail(final Context context, final Handler handler, int id) {

        Constants.setHttpHeader(context);

        RequestParams params = new RequestParams();
        // The post id goes out as its decimal string, so 57 becomes id=57.
        params.add("id", id + "");

        RestClient.get(GET_FAV_DETAIL_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "conversation:" + responseString);
                FavDetailBean bean = JsonParser.fromJsonObject(responseString, FavDetailBean.class);
                // The parsed detail is posted under 40007, the same code the failure path uses
                // with a null obj.
                handler.obtainMessage(40007, bean).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The error body is logged first, then 40007 is posted with null so the receiver
                // sees the failure.
                Log.e(TAG, "conversation:" + responseString);
                handler.obtainMessage(40007, null).sendToTarget();
            }
        });

    }

}
