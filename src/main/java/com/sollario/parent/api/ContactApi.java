/*
 * Static helpers that call the contact and group-chat endpoints and hand each result to a
 * caller-supplied android.os.Handler. Every method builds RequestParams from its arguments and
 * calls Constants.setHttpHeader(context) before it issues the request through RestClient.get or
 * RestClient.post. In the TextHttpResponseHandler success callback, the method parses the body
 * with JsonParser into a model class and posts it as the Message obj under a fixed what code.
 * Codes are shared: 1 goes to the contact, user-profile and service lookups, and 0 to the member
 * list and rename, so a handler serving several calls must know which request it started. Most
 * failures are only logged; three lookups post an empty what 10.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sollario.parent.model.Contact;
import com.sollario.parent.model.ContactBean;
import com.sollario.parent.model.ContactGroupBean;
import com.sollario.parent.model.ContactGroupCountBean;
import com.sollario.parent.model.ContactGroupMembersListBean;
import com.sollario.parent.model.GetServiceBean;
import com.sollario.parent.model.GroupOwnerBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.UserInfo;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class ContactApi {

	/**
	 * Shared by getLinkman, getContacts and getDialogContacts, which send the same query but parse
	 * the reply into ContactBean, Contact and ContactBean respectively.
	 */
	private static final String URL_GET_LINKMAN = "/api/app/tp_contact/get_my_linkman.json";//获取联系人

	private static final String TAG = ContactApi.class.getSimpleName();
	/**
	 * Requested by getService with an empty parameter set.
	 */
	private static final String URL_GET_SERVICE = "/api/app/msg_groupinfo/get_service.json";//获取客服

	private static final String GET_CONTACT_NOT_INLIST = "/api/app/tp_contact/get_user_profile.json?";//获取不在列表中的用户资料
	private static final String GET_CONTACT_GROUP_MEMBERS = "/api/app/msg_groupinfo/get_room_members.json";//获取群的成员
	private static final String GET_CONTACT_GROUP_RENAME = "/api/app/msg_groupinfo/update_room_name.json";//群更名

	private static final String URL_GET_GROUP_LIST = "/api/app/msg_groupinfo/get_msg_groupinfo_list.json";//获取群列表
	private static final String URL_GRUOP_COUNT = "/api/app/msg_groupinfo/get_msg_groupinfo_count.json";//获取群数量
	/**
	 * POSTed by deleteContactGroupMember with room_id and jid.
	 */
	private static final String DELETE_CONTACT_MEMBER = "/api/app/msg_groupinfo/remove_room_user.json";//删除群成员

	/**
	 * POSTed by addOrUpdateGroup with room_name, jids and nicknames.
	 */
	private static final String CREATE_CONTACT_URL = "/api/app/msg_groupinfo/add_room_users.json";//创建群 统一接口

	private static final String DELETE_CONTACT = "/api/app/msg_groupinfo/remove_room.json";//删除群
	/**
	 * Target of sendPhoneInvite, the only method that posts to it, with a single mobile parameter.
	 */
	private static final String DELETE_CONTACT_PHONE_INVITE = "/api/app/tp/invite/invite.json";//根据手机号邀请注册
	private static final String GET_CONTACT_GROUP_OWNER = "/api/app/msg_groupinfo/get_room_owner.json";//查看群主
	/**
	 * Queried by groupNameIsExisted, whose reply is parsed into the same GroupOwnerBean type as
	 * the get_room_owner reply.
	 */
	private static final String GET_CONTACT_GROUP_IS_EXISTED = "/api/app/msg_groupinfo/get_room.json";//群是否存在
	/**
	 * 获取联系人
	 * @param context
	 * @param handler
	 * @param full_name
	 * @param query_time
	 */
	public static void getLinkman(final Context context,final Handler handler,String full_name,String query_time){
		// full_name is sent as login_name, and query_time is passed through as given. The parsed
		// ContactBean reaches the handler as what 1. A failed request is only logged, so the
		// handler receives no message in that case.
		RequestParams params = new RequestParams();
		params.add("login_name", full_name);
		params.add("query_time", query_time);
		Constants.setHttpHeader(context);
		RestClient.get(URL_GET_LINKMAN, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.d(TAG, "responseString contact:"+responseString);
						ContactBean contactBean = JsonParser.fromJsonObject(responseString, ContactBean.class);
						handler.obtainMessage(1, contactBean).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "contact:"+responseString);
					}
				});
	}

	/**
	 * Same request as getLinkman, but the reply is parsed into Contact rather than ContactBean. A
	 * failure posts an empty what 10, so the handler hears about errors as well as results.
	 */
	public static void getContacts(final Context context,final Handler handler,String full_name,String date) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("login_name", full_name);
		params.add("query_time",date);
		RestClient.get(URL_GET_LINKMAN, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString contact:"+responseString);
				Contact contact = JsonParser.fromJsonObject(responseString, Contact.class);
				handler.obtainMessage(1, contact).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
				handler.sendEmptyMessage(10);
			}
		});
	}

	/**
	 * Identical request to getContacts. It differs only in parsing the reply into ContactBean, so
	 * its what 1 carries the same type as getLinkman's, while failure still posts what 10.
	 */
	public static void getDialogContacts(final Context context,final Handler handler,String full_name,String date) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("login_name", full_name);
		params.add("query_time",date );
		RestClient.get(URL_GET_LINKMAN, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "responseString contact:"+responseString);
				ContactBean contact = JsonParser.fromJsonObject(responseString, ContactBean.class);
				handler.obtainMessage(1, contact).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
				handler.sendEmptyMessage(10);
			}
		});
	}

	/**
	 * Looks up one user's profile by jid. Success posts the UserInfo as what 1, and failure posts
	 * an empty what 10.
	 */
	public static void getContactsNotInlist(final Context context,final Handler handler,String jid) {
		Constants.setHttpHeader(context);
		RequestParams params = new RequestParams();
		params.add("jid", jid);
		RestClient.get(GET_CONTACT_NOT_INLIST, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.d(TAG, "getContactsNotInlist contact:"+responseString);
						UserInfo contact = JsonParser.fromJsonObject(responseString, UserInfo.class);
						handler.obtainMessage(1, contact).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "contact:"+responseString);
						handler.sendEmptyMessage(10);
					}
				});
	}
	/**
	 * 获取客服
	 * @param context
	 * @param handler
	 */
	public static void getService(final Context context,final Handler handler){
		// Sends no parameters, but still passes an empty RequestParams rather than null.
		RequestParams params = new RequestParams();
		Constants.setHttpHeader(context);
		RestClient.get(URL_GET_SERVICE, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "getService success:" + responseString);
				GetServiceBean login = JsonParser.fromJsonObject(responseString,
						GetServiceBean.class);
				// Posted under what 1, the same code as the contact lookups, with a GetServiceBean
				// payload; a failure posts nothing.
				handler.obtainMessage(1, login).sendToTarget();
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "getService fail:" + responseString);
			}


		});

	}
	/*
	 * 根据群的name 获取群主
	 */
	public static void getGroupOwner(final Context context,final Handler handler,String full_name){
		// The group is identified by name: full_name goes out as room_name, and the GroupOwnerBean
		// arrives as what 8. Failures are only logged.
		RequestParams params = new RequestParams();
		params.add("room_name", full_name);
		Constants.setHttpHeader(context);
		RestClient.get(GET_CONTACT_GROUP_OWNER, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.d(TAG, "responseString contact:"+responseString);
						GroupOwnerBean contactBean = JsonParser.fromJsonObject(responseString, GroupOwnerBean.class);
						handler.obtainMessage(8, contactBean).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(TAG, "contact:"+responseString);
					}
				});
	}
	/*
	 * 获取群列表
	 */
	public static void getGroupList(final Context context,final Handler handler,String jid){
		// Group list for the given jid, delivered as ContactGroupBean under what 2; failures are
		// only logged.
		RequestParams params = new RequestParams();
		params.add("jid", jid);
		Constants.setHttpHeader(context);
		RestClient.get(URL_GET_GROUP_LIST, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ContactGroupBean contactGroupBean = JsonParser.fromJsonObject(responseString, ContactGroupBean.class);
				handler.obtainMessage(2, contactGroupBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/*
	 * 获取群成员列表
	 */
	public static void getGroupMembersList(final Context context,final Handler handler,String room_name){
		// Members of the named room arrive as ContactGroupMembersListBean under what 0, the same
		// code renameContactGroup uses for its ResponeBase.
		RequestParams params = new RequestParams();
		params.add("room_name", room_name);
		Constants.setHttpHeader(context);
		RestClient.get(GET_CONTACT_GROUP_MEMBERS, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ContactGroupMembersListBean contactGroupMembersBean = JsonParser.fromJsonObject(responseString,ContactGroupMembersListBean.class);
				handler.obtainMessage(0, contactGroupMembersBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/*
	 * 获取群的数量
	 */
	public static void getGroupCount(final Context context,final Handler handler,String login_name){
		// Group count keyed by login_name, posted as ContactGroupCountBean with what 5; a failure
		// posts nothing.
		RequestParams params = new RequestParams();
		params.add("login_name", login_name);
		Constants.setHttpHeader(context);
		RestClient.get(URL_GRUOP_COUNT, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ContactGroupCountBean contactGroupBean = JsonParser.fromJsonObject(responseString, ContactGroupCountBean.class);
				handler.obtainMessage(5, contactGroupBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/*
	 * 删除群成员
	 */
	public static void deleteContactGroupMember(final Context context,final Handler handler,String userId,String jid){
		// userId is sent as room_id, and jid names the member to remove. The POST result is posted
		// as ResponeBase with what 6.
		RequestParams params = new RequestParams();
		params.add("room_id", userId);
		params.add("jid", jid);
		Constants.setHttpHeader(context);
		RestClient.post(DELETE_CONTACT_MEMBER, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ResponeBase messageBase = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(6, messageBase).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/*
	 * 群名更改
	 */
	public static void renameContactGroup(final Context context,final Handler handler,String old_name,String new_name){
		// The rename is keyed by the current name: old_name goes as room_name and new_name as
		// new_room_name. The ResponeBase result uses what 0.
		RequestParams params = new RequestParams();
		params.add("room_name", old_name);
		params.add("new_room_name", new_name);
		Constants.setHttpHeader(context);
		RestClient.post(GET_CONTACT_GROUP_RENAME, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ResponeBase messageBase = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(0, messageBase).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/*
	 * 判断群是否存在
	 */
	public static void groupNameIsExisted(final Context context,final Handler handler,String userName){
		// userName is sent as room_name. The reply is parsed as GroupOwnerBean and posted under
		// what 9, apart from getGroupOwner's 8 though the type is the same.
		RequestParams params = new RequestParams();
		params.add("room_name", userName);
		Constants.setHttpHeader(context);
		RestClient.get(GET_CONTACT_GROUP_IS_EXISTED, params,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "contact:"+responseString);
				GroupOwnerBean messageBase = JsonParser.fromJsonObject(responseString, GroupOwnerBean.class);
				handler.obtainMessage(9, messageBase).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/**
	 * 添加或者更新群的成员
	 * @param context
	 * @param handler
	 * @param roomName
	 * @param jids
	 * @param nameString
	 */
	public static void addOrUpdateGroup(final Context context,final Handler handler,String roomName,String jids,String nameString){
		// jids and nameString are each sent as one string, so any joining of several members is
		// left to the caller. The ResponeBase result goes out as what 3.
		RequestParams	params = new RequestParams();
		params.add("room_name", roomName);
		params.add("jids", jids);
		params.add("nicknames", nameString);
		Constants.setHttpHeader(context);
		RestClient.post(CREATE_CONTACT_URL, params,
				new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ResponeBase contactGroupBean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(3, contactGroupBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
	/**
	 * 删除群
	 * @param context
	 * @param handler
	 * @param group_id
	 */
	public static void deleteGroup(final Context context,final Handler handler,String group_id){
		// group_id is sent as room_name. Success posts ResponeBase as what 4, and a failure is
		// logged at debug level only.
		RequestParams	params = new RequestParams();
		params.add("room_name", group_id);
		Constants.setHttpHeader(context);
		RestClient.post(DELETE_CONTACT, params,
				new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ResponeBase contactGroupBean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(4, contactGroupBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.d(TAG, "contact:"+responseString);
			}
		});
	}
	/**
	 * 发送短信邀请
	 * @param context
	 * @param handler
	 * @param phone
	 */
	public static void sendPhoneInvite(final Context context,final Handler handler,String phone){
		// Posts the phone number as mobile. The ResponeBase reply is delivered as what 7, and
		// failures are only logged.
		RequestParams	params = new RequestParams();
		params.add("mobile", phone);
		Constants.setHttpHeader(context);
		RestClient.post(DELETE_CONTACT_PHONE_INVITE, params,
				new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.d(TAG, "contact:"+responseString);
				ResponeBase contactGroupBean = JsonParser.fromJsonObject(responseString, ResponeBase.class);
				handler.obtainMessage(7, contactGroupBean).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "contact:"+responseString);
			}
		});
	}
}
