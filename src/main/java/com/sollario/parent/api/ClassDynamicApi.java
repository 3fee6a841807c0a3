/*
 * Requests class-circle lists and favourite and share actions. Each method sets the HTTP header
 * through Constants, sends its parameters through RestClient, and posts the parsed response to the
 * caller's Handler. List results come back as what 10004 with the list flag in arg1; adding a
 * favourite posts 1, deleting one posts 2, and both share calls post 10039. Adding a favourite and
 * both share calls post 10034 with a null obj on failure, while list and delete failures are only
 * logged.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ClassDynamicBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ClassDynamicApi {
	private static final String TAG = ClassDynamicApi.class
			.getSimpleName();
	public static final String PARENT_CLASS_DYNAMIC_URL = "/api/app/tp_circle/get_clz_circle_list_by_parent.json";
	public static final String PARENT_ABOUT_ME_CLASS_DYNAMIC_URL = "/api/app/tp_circle/get_about_me_list.json";
	public static final String PARENT_I_DEPLAY_CLASS_DYNAMIC_URL = "/api/app/tp_circle/get_my_circle.json";
	public static final String TECHER_CLASS_DYNAMIC_URL = "/api/app/tp_circle/get_clz_circle_by_teacher.json";
	
	public static final String ADD_COLLECT_FROM_CLASS_DYNAMIC_URL = "/api/app/tp_fav/add_app_my_fav.json";
	public static final String DELETE_COLLECT_FROM_CLASS_DYNAMIC_URL = "/api/app/tp_fav/delete_app_my_fav.json";
	
	public static final String MSG_COLLECTION_MESSAGE_SHARE_URL = "/api/app/online_video/share_to_child.json";
	public static final String MSG_COLLECTION_MESSAGE_SHARE_CLZCIRCLE_URL = "/api/app/tp/share/collectno_share_to_clzcircle.json";
	/**
	 * Posts the parsed list with code 10004 and getFlag as arg1, and failure is only logged.
	 * Parents pick the list with getFlag. Teachers always get the teacher list, and the flag is
	 * ignored for them.
	 */
	public static void getClassDynamics(final Context context, final Handler handler,String clz_id,boolean isParent,int getFlag,String query_date,
			 int page,int page_size) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		// A zero page or page_size leaves that parameter off the request.
		if (page != 0) {
			params.put("page", page+"");
		}
		if (page_size != 0) {
			params.put("page_size", page_size+"");
		}
		String url="";
		// For example, isParent true with getFlag 102 requests the my-circle URL. isParent false
		// ignores getFlag and requests the teacher URL, yet the reply still carries getFlag in
		// arg1.
		if (isParent) {
			// 101: about me, 102: my own posts, 103: class circle
			switch (getFlag) {
			case 101:
				url=PARENT_ABOUT_ME_CLASS_DYNAMIC_URL;
				
				break;
			case 102:
				url=PARENT_I_DEPLAY_CLASS_DYNAMIC_URL;
				break;
			case 103:
				url=PARENT_CLASS_DYNAMIC_URL;
				break;

			default:
				break;
			}
		}else {
			url=TECHER_CLASS_DYNAMIC_URL;
		}
		// clz_id and query_date are added for every list, whichever URL was chosen.
		params.add("clz_id", clz_id);
		params.add("query_date", query_date);
		RestClient.get(url, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ClassDynamicBean msg = JsonParser.fromJsonObject(responseString,
								ClassDynamicBean.class);
						// arg1 echoes getFlag so one Handler can route the three parent lists
						// apart; arg2 is always 0.
						handler.obtainMessage(10004, getFlag, 0, msg).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "conversation:" + responseString);
					}
				});
	}
	
	/**
	 * Adds a favourite for link_id of the given type on behalf of user_id. Success posts
	 * ResponeBase as what 1; failure posts what 10034 with a null obj.
	 */
	public static void addCollectFromClassDynamics(final Context context,final Handler handler,String link_id,String type,String user_id){
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("type", type);
		params.add("link_id", link_id);
		params.add("user_id", user_id);
		RestClient.post(ADD_COLLECT_FROM_CLASS_DYNAMIC_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ResponeBase msg = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(1, msg).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "conversation:" + responseString);
						handler.obtainMessage(10034, null).sendToTarget();
					}
				});
		
	}
	/**
	 * Removes favourite fav_id. Success posts what 2, while failure is logged at debug level and
	 * nothing is posted.
	 */
	public static void deleteCollectFromClassDynamics(final Context context,final Handler handler,String fav_id){
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();

		params.add("fav_id", fav_id);
		RestClient.post(DELETE_COLLECT_FROM_CLASS_DYNAMIC_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "conversation:" + responseString);
						ResponeBase msg = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(2, msg).sendToTarget();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d(TAG, "conversation:" + responseString);
					}
				});
	}
	
	/*
	 * 消息收藏分享
	 */
	public static void shareCollectionMessage(final Context context,final Handler handler,String video_id){
		// Shares video_id with the same success and failure codes (10039 and 10034) as
		// shareToClzcircleCollectionMessage, so the Handler cannot tell which share produced a
		// message.
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("video_id", video_id);
		RestClient.post(MSG_COLLECTION_MESSAGE_SHARE_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ResponeBase msg = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(10039, msg).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "conversation:" + responseString);
						handler.obtainMessage(10034, null).sendToTarget();
					}
				});
		
	}
	
	/*
	 * 分享消息至班级圈
	 */
	public static void shareToClzcircleCollectionMessage(final Context context,final Handler handler,String no_id){
		// Sends no_id as the only parameter; the parsed ResponeBase is posted as 10039 on success,
		// and 10034 with a null obj is posted on failure.
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("no_id", no_id);
		RestClient.post(MSG_COLLECTION_MESSAGE_SHARE_CLZCIRCLE_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ResponeBase msg = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(10039, msg).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "conversation:" + responseString);
						handler.obtainMessage(10034, null).sendToTarget();
					}
				});
		
	}
}
