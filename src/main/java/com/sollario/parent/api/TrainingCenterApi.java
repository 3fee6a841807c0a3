/*
 * Four GETs for the training center: a page of the class list, one class by id, one organization
 * by id within a class, and a class's course timetable. Each builds its params, sets headers,
 * issues the request and, on success, parses into its own bean and posts it to the caller's
 * Handler under 10040, 10041, 10042 or 10043 respectively. Failures are logged at debug level and
 * no message is sent, so a screen waiting on a code gets no reply. The methods share no state.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ClassTimeBean;
import com.sollario.parent.model.TrainingClassBean;
import com.sollario.parent.model.TrainingInfoBean;
import com.sollario.parent.model.TrainingOrgBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class TrainingCenterApi {

	private static final String TAG = TrainingCenterApi.class.getSimpleName();
	/** 班级列表 */
	public final static String GET_TRAININGCENTER_LIST_URL = "/api/app/training/training_clz_list.json";
	/** 根据班级ID获取班级信息 */
	public final static String GET_CLASSINFO_URL = "/api/app/training/get_training_clz_by_id.json";
	/** 根据机构ID获取机构信息 */
	public final static String GET_ORGINFO_URL = "/api/app/training/get_training_organization_by_id.json";
	/** 根据班级ID，获取机构课程表 **/
	public final static String GET_CLASSTIME_URL = "/api/app/training/training_clz_course_list.json";

	/**
	 * 班级列表
	 * 
	 * @param page
	 *                 页数
	 * @param page_size
	 *                 列表容量
	 */
	public static void getList(final Context context, final Handler handler, int page, int page_size) {

		RequestParams params = new RequestParams();
		// A zero page or page_size is left out of the query. For example, getList(ctx, h, 2, 0)
		// sends only page=2.
		if (page != 0) {
			params.put("page", page + "");
		}
		if (page_size != 0) {
			params.put("page_size", page_size + "");
		}

		// Headers are set after the params but before RestClient.get, which is the order the
		// request needs.
		Constants.setHttpHeader(context);

		RestClient.get(GET_TRAININGCENTER_LIST_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);

				TrainingInfoBean bean = JsonParser.fromJsonObject(responseString, TrainingInfoBean.class);
				// Page numbers are not carried in the message, so the receiver must remember which
				// page it asked for.
				handler.obtainMessage(10040, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "conversation:" + responseString);
			}
		});
	}

	/**
	 * 根据班级ID获取班级信息
	 * 
	 * @param id
	 *               班级id
	 */
	public static void getClassInfoById(final Context context, final Handler handler, int id) {

		RequestParams params = new RequestParams();
		// The class id is sent under the key id, so 12 becomes id=12. Zero is sent as id=0, with
		// no skip as there is for the paging fields.
		params.put("id", id + "");

		Constants.setHttpHeader(context);

		RestClient.get(GET_CLASSINFO_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				TrainingClassBean bean = JsonParser.fromJsonObject(responseString, TrainingClassBean.class);
				// The class bean is posted under 10041 with arg1 and arg2 at zero.
				handler.obtainMessage(10041, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "conversation:" + responseString);
			}
		});
	}

	/**
	 * 获取机构信息
	 * 
	 * @param id
	 *                   机构id
	 * @param classId
	 *                   班级id
	 */
	public static void getOrgInfoById(final Context context, final Handler handler, int id, int classId) {
		RequestParams params = new RequestParams();
		// Both ids are sent, the organization as id and the class as clz_id. For example,
		// getOrgInfoById(ctx, h, 5, 12) sends id=5 and clz_id=12.
		params.put("id", id + "");
		params.put("clz_id", classId + "");

		Constants.setHttpHeader(context);

		RestClient.get(GET_ORGINFO_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				TrainingOrgBean bean = JsonParser.fromJsonObject(responseString, TrainingOrgBean.class);
				// The organization bean is posted under 10042.
				handler.obtainMessage(10042, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "conversation:" + responseString);
			}
		});
	}

	/**
	 * 根据班级ID，获取机构课程表
	 * 
	 * @param id
	 *                   班级ID
	 */
	public static void getClassTimeById(final Context context, final Handler handler, int id) {
		RequestParams params = new RequestParams();
		// Here the class id goes under clz_id, not under id as in getClassInfoById, even though
		// both methods take a class id.
		params.put("clz_id", id + "");

		Constants.setHttpHeader(context);

		RestClient.get(GET_CLASSTIME_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "conversation:" + responseString);
				ClassTimeBean bean = JsonParser.fromJsonObject(responseString, ClassTimeBean.class);
				// The timetable bean arrives under 10043.
				handler.obtainMessage(10043, bean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// As in the other methods, a failure is only logged and the handler gets nothing.
				Log.d(TAG, "conversation:" + responseString);
			}
		});
	}
}
