/*
 * Shows the signed-in account's contacts from the local contact table in an expandable list
 * grouped by role, and keeps that table filled from the server. setContactAdapter reads the valid
 * rows for realAccount into three role lists, hands them to the adapter, and starts a full fetch
 * when lastUpDate ends up 0. Pull-to-refresh goes through refresh, which fetches changes after the
 * newest stored date. Both fetches reply to handler, which upserts each received contact through
 * addDataToDB and, while the spinner is showing, reloads the list. The DB helper lives on the
 * application object and may be null until it is resolved from DBMap.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sollario.parent.adapter.ContactsExpandableAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.model.Contact;
import com.sollario.parent.model.ContactDetial;
import com.sollario.parent.provider.ChatProvider;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {
	
	private static final String TAG = ContactsFragment.class.getSimpleName();
	
	/**
	 * Columns read by setContactAdapter; each must be present because every value is looked up by
	 * name with getColumnIndex.
	 */
	private static final String[] PROJECTION = new String[]{
		"jid",
		"self_jid",
		"name",
		"nick_name",
		"gender",
		"user_role",
		"date",
		"valid",
		
	};
	private ContentResolver mContentResolver;
	/**
	 * Registered in onResume and unregistered in onPause, so it only listens while the fragment is
	 * in the foreground; its callbacks run on handler.
	 */
	private ContactObserver mContactObserver = new ContactObserver();//数据库监听
	
	private List<ContactDetial> students = new ArrayList<ContactDetial>();
	private List<ContactDetial> teachers = new ArrayList<ContactDetial>();
	private List<ContactDetial> parents = new ArrayList<ContactDetial>();
	/**
	 * Role keys in display order; group position i shows contacts.get(groups.get(i)), which the
	 * child click listener relies on.
	 */
	private List<Integer> groups = new ArrayList<Integer>();
	/**
	 * Maps role key 2, 3 or 4 to the very list objects above, so clearCache empties them in place.
	 */
	private SparseArray<List<ContactDetial>> contacts = new SparseArray<List<ContactDetial>>();
	
	private ExpandableListView elvContact;
	private Button searchView;//header view
	private Button chatGroupClass;
	private Button chatGroupDiscuss;
	private ProgressBar pro;//刷新联系人动画
	private String realAccount;
	private ContactsExpandableAdapter contactAdapter;
	/**
	 * -1 means no date is known and no fetch is sent; 0 asks the server for everything; a larger
	 * value is the newest "date" seen and is sent to ask only for later changes.
	 */
	private long lastUpDate = -1;
	private View headerView;
	
	private SwipeRefreshLayout swipeRefresh;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Re-read on every view creation so that queries and fetches use the current account.
		realAccount = PreferenceUtils.getPrefString(getActivity(), "real_account", "");
		// The inflated tree is kept across view recreation, so views, listeners and the adapter
		// are built only once. A kept view that is still attached to an old container is detached
		// below, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contacts_list, container, false);
			headerView = inflater.inflate(R.layout.adapter_contact_header_view, null);
			mContentResolver = getActivity().getContentResolver();
			
			contactAdapter = new ContactsExpandableAdapter(getActivity());
			initViews(rootView);
			setContactAdapter();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Undoes the hide done when the search button opens search.
		getActivity().getActionBar().show();
		mContentResolver.registerContentObserver(ChatProvider.CONTENT_URI, true, mContactObserver);
		// Reloads the list on every resume; on first creation this runs right after onCreateView
		// has already loaded it.
		setContactAdapter();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mContentResolver.unregisterContentObserver(mContactObserver);
	}
	
	private void initViews(View initViews) {
		// The invite button and the progress bar live in the activity's custom action bar view,
		// not in this fragment's layout.
		View actionBarView = getActivity().getActionBar().getCustomView();
		ImageView invite = (ImageView) actionBarView.findViewById(R.id.invite);
		invite.setOnClickListener(clickListener);
		pro = (ProgressBar) actionBarView.findViewById(R.id.progress_id);
		
		elvContact = (ExpandableListView) initViews.findViewById(R.id.elv_contacts);
		swipeRefresh = (SwipeRefreshLayout) initViews.findViewById(R.id.swipe_container);
		
		searchView = (Button) headerView.findViewById(R.id.search);
		searchView.setOnClickListener(clickListener);

		//聊天类型按钮 班级、讨论组
		chatGroupClass = (Button)headerView.findViewById(R.id.btn_class);
		chatGroupDiscuss = (Button)headerView.findViewById(R.id.btn_discussion);
		
		chatGroupClass.setOnClickListener(clickListener);
		chatGroupDiscuss.setOnClickListener(clickListener);
		
		swipeRefresh.setColorScheme(android.R.color.holo_blue_bright,  
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);  
		swipeRefresh.setOnRefreshListener(refreshListener);
		
		// The header with the search and chat-group buttons sits above the role groups.
		elvContact.addHeaderView(headerView);
		elvContact.setAdapter(contactAdapter);
		elvContact.setOnChildClickListener(childClickListener);
	}

	/**
	 * 清空缓存未显示数据
	 */
	private void clearCache() {						
		// Emptying groups matters because setContactAdapter appends keys; without it, a role would
		// be listed twice.
		students.clear();
		groups.clear();
		teachers.clear();
		parents.clear();
		contacts.clear();
	}
	
	private void refresh() {
		// Hidden again when handler receives the reply, or below when no fetch is sent.
		pro.setVisibility(View.VISIBLE);
		// Selects this account's rows whose date equals the table-wide maximum, so the fetch
		// resumes from the newest stored change.
		String selection = "self_jid = '" + realAccount + "' AND " +
				"date in (select max(date) from " + DBHelper.TABLE_CONTACT + ")";
		//选取判断date为最大条
		if(((SollarioApplication) getActivity().getApplication()).operationDBHelper == null){
			((SollarioApplication) getActivity().getApplication()).operationDBHelper = ((SollarioApplication) getActivity().getApplication()).DBMap.get(String.valueOf(PreferenceUtils.getPrefLong(getActivity(), "children", 0)));
			// This pull only resolves the helper, keyed by the "children" preference as text (for
			// example 7 becomes "7"); no fetch is sent until the next pull.
			pro.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
		}else{
			Cursor cursor = ((SollarioApplication) getActivity().getApplication()).operationDBHelper.contactUtil.query(null, selection, null, null);
			if(cursor != null){
				cursor.moveToFirst();
				int count = cursor.getCount();
				if(count > 0){
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					Log.d(TAG, "query date:" + date);
					// lastUpDate only moves forward: a stored 1200 with a table maximum of 1500
					// becomes 1500, while a maximum of 900 keeps 1200. An empty result resets it
					// to 0, which forces a full fetch.
					if(lastUpDate < date){
						lastUpDate = date;
					}
				}else{
					lastUpDate = 0;
				}
				cursor.close();
			}
			
			Log.d(TAG, "refresh last update time:" + lastUpDate);
			
			// Still -1 only when the cursor was null and no earlier date was known.
			if (lastUpDate >= 0) {
				ContactApi.getContacts(getActivity(), handler, realAccount, String.valueOf(lastUpDate));
			} else {
				pro.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 联系人adapter 展示
	 */
	private void setContactAdapter() {
		
		Log.d(TAG, "realAccount:" + realAccount);
		
		// Only rows marked valid 'Y' for this account are shown; rows stored with any other value
		// stay in the table but are hidden.
		String selection = "self_jid = '" + realAccount + "'" + " and " +
				"valid = '"+ "Y"+"'" ;
		
		//查询联系人
		Cursor cursor = null;
		if(((SollarioApplication) getActivity().getApplication()).operationDBHelper != null){
		     cursor = ((SollarioApplication) getActivity().getApplication()).operationDBHelper.contactUtil.query(
						PROJECTION, selection, null, null);
		}
		if(cursor != null){
			cursor.moveToFirst();
			int count = cursor.getCount();
			// An empty result makes the code below start a full fetch.
			if(count == 0){
				lastUpDate = 0;
			}
			clearCache();
			while (!cursor.isAfterLast()) {
				ContactDetial detial = new ContactDetial();
				String jid = cursor.getString(cursor.getColumnIndex("jid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
				String gender = cursor.getString(cursor.getColumnIndex("gender"));
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				int userRoll = cursor.getInt(cursor.getColumnIndex("user_role"));
				String valid = cursor.getString(cursor.getColumnIndex("valid"));
				
				detial.jid = jid;
				detial.loginName = name;
				detial.name = nickName;
				detial.gender = gender;
				detial.userRoll = userRoll;
				detial.valid = valid;
				detial.lastDate = date;
				// Tracks the newest date among the shown rows, so a later pull asks only for newer
				// changes.
				if (lastUpDate < date) {
					lastUpDate = date;
				}
				// Rows with roles other than 2, 3 and 4 are read but not shown.
				if (userRoll == 2) {
					students.add(detial);
				} else if (userRoll == 3) {
					teachers.add(detial);
				} else if (userRoll == 4) {
					parents.add(detial);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		// Groups appear as teachers, parents, students, which is the order of these checks and not
		// of the role numbers.
		if (teachers.size() > 0) {
			contacts.put(3, teachers);
			groups.add(3);
		}
		if (parents.size() > 0) {
			contacts.put(4, parents);
			groups.add(4);
		}
		if (students.size() > 0) {
			contacts.put(2, students);
			groups.add(2);
		}
		contactAdapter.setGroupNames(groups);
		contactAdapter.setChildren(contacts);
		contactAdapter.notifyDataSetChanged();
		Log.d(TAG, "last update time:" + lastUpDate);
		Log.d(TAG, "getActivity():" + getActivity());
		
		//初次进入应用 初始化contacts表
		boolean isFirst = true;
		if (getActivity() != null) {
			isFirst = PreferenceUtils.getPrefBoolean(getActivity(), "isFirst", false);
		} else {
			lastUpDate = -1;
		}
		
		// The flag defaults to false, so the first call ever stores true and forces a full fetch
		// with date 0, even if the table already has rows.
		if (!isFirst) {
			PreferenceUtils.setPrefBoolean(getActivity(), "isFirst", true);
			lastUpDate = 0;
		}
		// Only a full fetch starts here; incremental fetches come from the pull-to-refresh path.
		// It runs as a refresh, so its reply lists what it stored.
		if (lastUpDate == 0) {
			swipeRefresh.setRefreshing(true);
			ContactApi.getContacts(getActivity(), handler, realAccount, String.valueOf(lastUpDate));
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The server result is written to the table; a pull to refresh reads the table again
			// before its spinner stops.
			case 1:
				pro.setVisibility(View.GONE);
				// The reply body; when it or its data is null, nothing is stored, but the spinner
				// still stops.
				Contact contacts = (Contact) msg.obj;
				if (contacts != null && contacts.data != null) {
					List<ContactDetial> students = contacts.data.students;
					List<ContactDetial> teachers = contacts.data.teachers;
					List<ContactDetial> parents = contacts.data.parents;
					if (students != null && students.size() > 0) {
						for(ContactDetial stu:students){
							Log.d(TAG, "students loop insert size:" + students.size());
							
							// A student whose id matches a displayed child_id in the children
							// table is stored as valid 'Y' whatever the server says; other
							// students keep the server's valid value.
							String selection = "child_id = ? and is_display = 'Y'";//判断children表中是否存在child_id
							Cursor cursor = mContentResolver.query(ChildrenProvider.CONTENT_URI, null, 
									selection, new String[]{""+stu.id}, null);
							if(cursor.moveToNext()){
								cursor.close();
								addDataToDB(stu.child_id, stu.id,stu.jid, stu.loginName, stu.name, stu.userRoll, stu.gender, String.valueOf(stu.lastDate),"Y" );
							}else{
								cursor.close();
								addDataToDB(stu.child_id, stu.id,stu.jid, stu.loginName, stu.name, stu.userRoll, stu.gender, String.valueOf(stu.lastDate),stu.valid );
							}
						}
					}
					if (teachers != null && teachers.size() > 0) {
						for(ContactDetial teacher : teachers){
							addDataToDB(teacher.child_id, teacher.id,teacher.jid, teacher.loginName, teacher.name, teacher.userRoll, teacher.gender, String.valueOf(teacher.lastDate),teacher.valid );
							
						}
					}

					if (parents != null && parents.size() > 0) {
						for (ContactDetial parent : parents) {
							addDataToDB(parent.child_id, parent.id,parent.jid, parent.loginName, parent.name, parent.userRoll, parent.gender, String.valueOf(parent.lastDate),parent.valid );
						}
					}
				}
				// Must run before setRefreshing(false) below, because the reload is gated on the
				// spinner still showing.
				if (swipeRefresh.isRefreshing()) {
					setContactAdapter();
				}
				swipeRefresh.setRefreshing(false);
				break;

			// Only stops the spinner; nothing is written or reloaded.
			case 10:
				swipeRefresh.setRefreshing(false);
				break;

			default:
				break;
			}
			
		};
	};
	
	
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Log.d(TAG, "click groupPosition:" + groupPosition);
			Log.d(TAG, "click childPosition:" + childPosition);
			
			// groups turns the list position into a role key; for example, position 0 is role 3
			// whenever teachers exist.
			int group = groups.get(groupPosition);
			ContactDetial detial = contacts.get(group).get(childPosition);
			if (detial != null) {
				String server = PreferenceUtils.getPrefString(getActivity(), "server", "chat.example");
				String jid;
				//学生的jid目前是登录名，教师和家长的jid是id作为标识
				if(detial.userRoll == 2){
					jid = detial.loginName + "@" + server;
				}               
				else{
					jid = detial.jid + "@" + server;
				}
				Uri userNameUri = Uri.parse(jid);
				Intent toChatIntent = new Intent(getActivity(), ChatActivity.class);
				toChatIntent.setData(userNameUri);
				toChatIntent.putExtra("JID", XMPPHelper.splitJidAndServer(jid));
				toChatIntent.putExtra("userRoll", detial.userRoll);
				startActivity(toChatIntent);
			}
			// Returning true marks the click as handled.
			return true;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search:
				// onResume shows the action bar again when this fragment returns.
				getActivity().getActionBar().hide();
				Intent intentSearch = new Intent("com.sollario.parent.action.intent.CONTACT_SEARCH");
				startActivity(intentSearch);
				break;
			case R.id.btn_class:
				// The class list is opened by an action string and the discussion list by its
				// class; group_type 1 or 2 tells them which kind to show.
				Intent intentClass = new Intent("com.sollario.parent.action.intent.CONTACT_GROUP");
				intentClass.putExtra("group_type", 1);
				startActivity(intentClass);
				break;
			case R.id.btn_discussion:
				Intent intentDiscuss = new Intent(getActivity(),ContactGroupActivtiy.class);
				intentDiscuss.putExtra("group_type", 2);
				startActivity(intentDiscuss);
				break;
			case R.id.invite:
				Intent intentInvite = new Intent(getActivity(),ContactPhoneActivtiy.class);
				startActivity(intentInvite);
			    break;
			default:
				break;
			}

		}
	};
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			refresh();
		}
	};
	
	/**
	 * Upserts one contact keyed by self_jid and id: the existing row for this account and id is
	 * updated, otherwise a new row is inserted. date and child_id are stored as text. If no helper
	 * can be resolved from DBMap, the record is dropped silently.
	 */
	private void addDataToDB(long child_id,long id, String jid, String name, String nickName,
			int userRole,String gender, String date, String isValid) {
		
		ContentValues value = new ContentValues();
		value.put("id", id);
		value.put("jid", jid);
		value.put("self_jid", realAccount);
		value.put("name", name);
		value.put("nick_name", nickName);
		value.put("user_role", userRole);
		value.put("gender", gender);
		value.put("date", date);
		value.put("valid", isValid);
		value.put("child_id", child_id+"");
		
		String selection = "self_jid = '" + realAccount + "' AND " +
				"id='" + id + "'";
		
		if (((SollarioApplication) getActivity().getApplication()).operationDBHelper == null) {
			((SollarioApplication) getActivity().getApplication()).operationDBHelper = ((SollarioApplication) getActivity().getApplication()).DBMap.get(String.valueOf(PreferenceUtils.getPrefLong(getActivity(), "children", 0)));
			if (((SollarioApplication) getActivity().getApplication()).operationDBHelper == null) {
				return;
			}
		}
		Cursor cursor = ((SollarioApplication) getActivity().getApplication()).operationDBHelper.contactUtil.query(
				new String[]{"id", "self_jid"}, selection,
				null, null);
		// Any count above 0 counts as existing; if duplicate rows match, the update rewrites all
		// of them.
		int exists = 0;
		
		if (cursor != null) {
			cursor.moveToFirst();
			exists = cursor.getCount();
			cursor.close();
		}
		
		if (exists > 0) {
			((SollarioApplication) getActivity().getApplication()).operationDBHelper.contactUtil.update(value, selection, null);
		} else {
			((SollarioApplication) getActivity().getApplication()).operationDBHelper.contactUtil.insert(value);
		}
		
	}
	
	/**
	 * Only logs changes; the list is reloaded by handler, not by this observer.
	 */
	private class ContactObserver extends ContentObserver {
		
		public ContactObserver() {
			// Passing handler makes onChange run on that handler's thread.
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "selfChange" + selfChange);
		}
	}
}
