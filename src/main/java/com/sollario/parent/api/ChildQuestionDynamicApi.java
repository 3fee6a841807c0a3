/*
 * Wraps the parent-side child-event endpoints. Each public method builds request parameters, sends
 * an asynchronous GET or POST through RestClient, and on success parses the body with JsonParser
 * and posts the bean to the caller's Handler under a fixed what code. The codes are 1 for the
 * question list, 2 for status counts, 3 for the homework list, 4 for answered homework, 5 for
 * unanswered homework, 6 for a reply submission, 7 for the group list, and 19 or 20 for job detail
 * success or failure. Except for job detail, failures are only logged, so the caller is not
 * notified. Most methods call Constants.setHttpHeader(context) before the request;
 * getJobDetailById instead assigns the static RestClient.sUserId, and getChileIdByGroupName posts
 * nothing and writes its result into preferences.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.ChildGroupListBean;
import com.sollario.parent.model.ChildQuestionDynamicBean;
import com.sollario.parent.model.ChildrenDynamicBean;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean;
import com.sollario.parent.model.JobOrTipItemDetailBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.TeacherHomeworkBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.TimeUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildQuestionDynamicApi {
	private static final String TAG = ChildQuestionDynamicApi.class
			.getSimpleName();

	private static final String GET_CHILDREN_QUESTION = "/api/app/p/children_event/get_children_question_list.json";
	/**
	 * page and page_size are sent only when non-zero, so a zero leaves that parameter off the
	 * request; for example, page 0 with page_size 20 sends only page_size=20.
	 */
	public static void getChildrenQuestion(final Context context, final Handler handler,
			int page,int page_size) {
		RequestParams params = new RequestParams();
		if (page != 0) {
			params.put("page", page+"");
		}
		if (page_size != 0) {
			params.put("page_size", page_size+"");
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_CHILDREN_QUESTION, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);

				// The parsed bean travels as Message.obj with what 1, and the Handler delivers it
				// on the Looper thread it is bound to.
				ChildQuestionDynamicBean msg = JsonParser.fromJsonObject(
						responseString, ChildQuestionDynamicBean.class);
				handler.obtainMessage(1, msg).sendToTarget();	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failure only logs the body and sends no message, so the caller gets no signal
				// that this request failed.
				Log.e(TAG, "Login:" + responseString);
				
			}
		});

	}
	
	private static final String GET_HOMEWORK_LIST = "/api/app/p/children_event/get_homework_list_by_parent.json";
	/**
	 * Takes no query parameters, so null is passed as params; the parsed TeacherHomeworkBean is
	 * posted as what 3.
	 */
	public static void getHomeworkList(final Context context, final Handler handler) {
		Constants.setHttpHeader(context);
		RestClient.get(GET_HOMEWORK_LIST, null, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);

				TeacherHomeworkBean msg = JsonParser.fromJsonObject(
						responseString, TeacherHomeworkBean.class);
				handler.obtainMessage(3, msg).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "Login:" + responseString);
			}
		});
	}

	private static final String GET_STATUS_COUNT = "/api/app/p/children_event/get_children_status_count.json";

	/**
	 * Builds three cut-off timestamps from per-user preference entries keyed by the user id plus a
	 * suffix. For example, user id 42 reads 42question, 42homework and 42evaluation, each with a
	 * default of 0, and formats them as yyyy-MM-dd HH:mm:ss.
	 */
	public static void getStatusCount(final Context context,final  Handler handler) {
		RequestParams params = new RequestParams();
		// Captured once, so all three fallbacks below use the same instant.
		String sysCurrentTime=String.valueOf(System.currentTimeMillis());
		String question_query_date=TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(context, Constants.getUserId(context)+"question", 0L));
		// When formatting yields null, the date is replaced by the current time, formatted the
		// same way.
		if (question_query_date==null) {
			question_query_date=TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		Log.d(TAG, "question_query_date---"+question_query_date);
		String homework_query_date=TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(context, Constants.getUserId(context)+"homework", 0L));
		if (homework_query_date==null) {
			homework_query_date=TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		Log.d(TAG, "homework_query_date---"+homework_query_date);
		String evaluation_query_date=TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(context, Constants.getUserId(context)+"evaluation", 0L));
		if (evaluation_query_date==null) {
			evaluation_query_date=TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", Long.parseLong(sysCurrentTime));
		}
		Log.d(TAG, "evaluation_query_date---"+evaluation_query_date);
		
		// All three dates are added to the same request, and the parsed ChildrenDynamicBean is
		// posted as what 2.
		params.add("question_query_date", question_query_date);
		params.add("homework_query_date", homework_query_date);
		params.add("evaluation_query_date", evaluation_query_date);
		Constants.setHttpHeader(context);
		RestClient.get(GET_STATUS_COUNT, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);

				ChildrenDynamicBean msg = JsonParser.fromJsonObject(
						responseString, ChildrenDynamicBean.class);
				handler.obtainMessage(2, msg).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "Login:" + responseString);
			}
		});

	}
	
	private static final String GET_HOMEWORK_ANSWER_LIST = "/api/app/p/children_event/get_children_homework_answer_list.json";
	/**
	 * Uses the same paging rule as getChildrenQuestion, where a zero page or page_size omits that
	 * parameter; results are posted as what 4.
	 */
	public static void getHomeworkAnswerList(final Context context, final Handler handler,
			int page,int page_size) {
		RequestParams params = new RequestParams();
		if (page != 0) {
			params.put("page", page+"");
		}
		if (page_size != 0) {
			params.put("page_size", page_size+"");
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_HOMEWORK_ANSWER_LIST, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);

				ChildrenHomeworkAnswerBean msg = JsonParser.fromJsonObject(
						responseString, ChildrenHomeworkAnswerBean.class);
				handler.obtainMessage(4, msg).sendToTarget();	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "Login:" + responseString);
				
			}
		});

	}
	private static final String GET_HOMEWORK_NOT_ANSWER_LIST = "/api/app/p/children_event/get_children_homework_list.json";
	/**
	 * Parses into the same ChildrenHomeworkAnswerBean as getHomeworkAnswerList but posts what 5,
	 * so the Handler tells the answered and unanswered lists apart only by code.
	 */
	public static void getHomeworkNotAnswerList(final Context context, final Handler handler,
			int page,int page_size) {
		RequestParams params = new RequestParams();
		if (page != 0) {
			params.put("page", page+"");
		}
		if (page_size != 0) {
			params.put("page_size", page_size+"");
		}
		Constants.setHttpHeader(context);
		RestClient.get(GET_HOMEWORK_NOT_ANSWER_LIST, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:2" + responseString);
				ChildrenHomeworkAnswerBean msg = JsonParser.fromJsonObject(
						responseString, ChildrenHomeworkAnswerBean.class);
				handler.obtainMessage(5, msg).sendToTarget();	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "Login:" + responseString);
				
			}
		});

	}
	
	private static final String GET_SUBMIT_QUESTION_ANSWER="/api/app/p/children_event/submit_question_answer.json";
	/**
	 * Every argument is sent, with question_id and play_len converted to decimal strings; the
	 * response is parsed as ResponeBase and posted as what 6.
	 */
	public static void postQuestionReply(final Context context, final Handler handler, String name,
			String content,long question_id,String answer_file_id,long play_len) {
		RequestParams params = new RequestParams();
		params.put("answer_name", name);
		params.put("content", content);
		params.put("question_id", question_id+"");
		params.put("answer_file_id", answer_file_id);
		params.put("play_len", play_len+"");
		Constants.setHttpHeader(context);
		RestClient.post(GET_SUBMIT_QUESTION_ANSWER, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.d(TAG, "conversation:" + responseString);
						ResponeBase msg = JsonParser.fromJsonObject(responseString,
								ResponeBase.class);
						handler.obtainMessage(6, msg).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "Login:" + responseString);
					}
				});
	}
	private static final String GET_JOB_DETAIL_BY_ID_URL = "/api/app/tp_info_station/get_homework_by_id.json";

	/*
	 * get job detail by id
	 */
	public static final void getJobDetailById(final Handler handler,
			String jobsId, String user_id) {

		// Unlike the other methods here, this one takes no Context and does not call
		// Constants.setHttpHeader.
		RequestParams params = new RequestParams();

		params.put("id", jobsId);
		// This is a static assignment on RestClient, so the value stays in effect for every later
		// request until something reassigns it.
		RestClient.sUserId = user_id;
		RestClient.get(GET_JOB_DETAIL_BY_ID_URL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d("", "" + responseString);
						JobOrTipItemDetailBean jodi = JsonParser.fromJsonObject(
								responseString, JobOrTipItemDetailBean.class);
						handler.obtainMessage(19,
								jodi).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// This is the only failure path in this class that notifies the Handler:
						// what 20 carries the raw failure body as obj.
						handler.obtainMessage(20,
								responseString).sendToTarget();
					}
				});

	
		
	}
	private static final String GET_CHILD_GROUP_LIST_URL = "/api/app/msg_groupinfo/get_parent_allgroupinfo_list.json";

	/**
	 * Sends the given jid and posts the parsed ChildGroupListBean as what 7.
	 */
	public static void getChildGroup(final Context context, final Handler handler,String jid) {
		RequestParams params = new RequestParams();
		params.put("jid", jid);
		Constants.setHttpHeader(context);
		RestClient.get(GET_CHILD_GROUP_LIST_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);

				ChildGroupListBean msg = JsonParser.fromJsonObject(
						responseString, ChildGroupListBean.class);
				handler.obtainMessage(7, msg).sendToTarget();	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "Login:" + responseString);
				
			}
		});

	}
	private static final String GET_CHILDID_BY_GROUPNAME = "/api/app/tp_contact/get_child_jid_by_room_chat.json";
	/**
	 * Asks for the child id behind a chat room, sending the stored real_account preference (an
	 * empty string if absent) as jid. Nothing is posted to any Handler; the result is only written
	 * to preferences.
	 */
	public static void getChileIdByGroupName(final Context context, final String groupName) {
		RequestParams params = new RequestParams();
		params.put("jid",  PreferenceUtils.getPrefString(context, "real_account", ""));
		params.put("room_name", groupName);
		Constants.setHttpHeader(context);
		RestClient.get(GET_CHILDID_BY_GROUPNAME, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "conversation:" + responseString);
	
				try {
					JSONObject jsonObject=new JSONObject(responseString);
					if (jsonObject.has("data")) {
						// The value is stored with groupName itself as the key, so a later reader
						// must look it up by the same room name. A response without data leaves
						// any earlier stored value in place.
						long data=jsonObject.getInt("data");
						PreferenceUtils.setPrefLong(context, groupName, data);
					}
					
				} catch (JSONException e) {
					// Malformed JSON or a non-numeric data value is only printed, and nothing is
					// stored.
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "Login:" + responseString);
				
			}
		});

	}}
