/*
 * Lists the parent's children in a swipe list that is fetched from the server each time the screen
 * resumes. For each child not yet in the children provider, it inserts a row and prepares that
 * child's own contact database. onResume calls getChildrenList, and the reply (what 30007) refills
 * list and runs ininData, which rebuilds the adapter and calls checkChildInfoToDB to register
 * children and put their DBHelper into the application's DBMap. Tapping a row marks it, stores the
 * selection, points operationDBHelper at that child's helper and requests contacts. The contacts
 * reply (what 1) is written through addDataToDB into operationDBHelper.
 */
package com.sollario.parent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.adapter.ConversationListAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.model.Contact;
import com.sollario.parent.model.ContactDetial;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;
import com.sollario.parent.widget.swipelistview.BaseSwipeListViewListener;
import com.sollario.parent.widget.swipelistview.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 子女列表界面
 * 
 */
public class ChildrenListActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back;
	private Button btn_release;// 添加按钮
	private SwipeListView lv_children;
	private TextView tv_title;
	private ProgressBar pb_progress;
	/**
	 * Stays null until the first successful 30007 reply; after that the same instance is cleared
	 * and refilled, and each new SwipeAdapter wraps it.
	 */
	private List<ChildrenListBean.ChildrenInfo> list;// 存放子女的列表
	private SwipeAdapter mAdapter;
	private ContentResolver mContentResolver;
	/**
	 * Shared process-wide cache; getView looks avatars up by the bare jid taken from login_name.
	 */
	private ImageCache imageCache = ImageCache.getInstance();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.childrenlist_activity);
		mContext = this;
		mContentResolver = getContentResolver();
		findViews();
		super.onCreate(savedInstanceState);

	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_come_back);
		btn_back.setOnClickListener(this);
		btn_release = (Button) findViewById(R.id.btn_release);
		btn_release.setVisibility(View.VISIBLE);
		btn_release.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.text_title);
		tv_title.setText("子女列表");
		pb_progress = (ProgressBar) findViewById(R.id.progress_id);
		lv_children = (SwipeListView) findViewById(R.id.lv_children);
	}

	/**
	 * 加载数据
	 */
	private void ininData() {
		// A new adapter is built on every reply, so holders bound by the previous adapter are
		// dropped before the new one adds its own.
		listHolder.clear();
		mAdapter = new SwipeAdapter(this, R.layout.adapter_children_list_item,
				list, lv_children);
		lv_children.setAdapter(mAdapter);
		lv_children.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		// Runs after the adapter is set, so the list shows while the children are registered in
		// the provider and their databases are prepared.
		checkChildInfoToDB();

	}

	/**
	 * Children whose child_id already has a provider row are skipped entirely, so only newly seen
	 * children get a folder, a DBHelper and a DBMap entry from this method.
	 */
	private void checkChildInfoToDB() {
		// 增加子女到db
		for(final ChildrenListBean.ChildrenInfo childrenInfo : list) {
			// 检查数据库
			Cursor c = mContentResolver.query(ChildrenProvider.CONTENT_URI, null,
					"child_id == ?",
					new String[] { childrenInfo.id + "" }, null);
			// True when at least one provider row matches; the cursor is closed before any insert.
			boolean exists = c.moveToNext();
			c.close();
			if (!exists) {
				// 插入数据库
				ContentValues values = new ContentValues();
				// New children start with msg_number 0, is_display "Y" and empty remarks.
				values.put("child_id", childrenInfo.id);
				values.put("name", childrenInfo.name);
				values.put("icon_url",
						childrenInfo.avatar_url);
				values.put("msg_number", 0);
				values.put("is_display", "Y");
				values.put("remarks", "");
				
				mContentResolver.insert(ChildrenProvider.CONTENT_URI, values);
				// 为每个子女创建db	
				File f = new File("/data/data/" + getPackageName() + "/databases/" + PreferenceUtils.getPrefString(this, 
						"account", "") + "/" + childrenInfo.id);
				// mkdirs also creates the account folder, so the DBHelper path exists before the
				// helper is used.
				if(!f.exists()){
					f.mkdirs();
				}
				DBHelper dbhelper = new DBHelper(this, f.getAbsolutePath(), childrenInfo.id + ".db");
				File dbFile = new File("/data/data/" + getPackageName() + "/databases/" + PreferenceUtils.getPrefString(this, 
						"account", "") + "/" + childrenInfo.id + "/" + childrenInfo.id + ".db");
				// createDB runs only when the file is absent, so an existing child database keeps
				// its contents.
				if(!dbFile.exists()){
					dbhelper.createDB();
				}
				((SollarioApplication)getApplication()).DBMap.put(String.valueOf(childrenInfo.id), dbhelper);
			}	
		}
	}
	
	

	/**
	 * Dispatches replies by msg.what: 30007 is the children list, 10 a request failure, and 1 the
	 * contact lists requested from onClickFrontView.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 30007:
				ChildrenListBean cblb=(ChildrenListBean)msg.obj;
				// A reply without data or childrenList leaves list and the adapter as they were,
				// and the progress bar stays visible.
				if(cblb!=null&&cblb.data!=null&&cblb.data.childrenList!=null){
					if(list==null){
						list=new ArrayList<ChildrenListBean.ChildrenInfo>();
					}else{
						list.clear();
					}
					list.addAll(cblb.data.childrenList);
					ininData();
					pb_progress.setVisibility(View.INVISIBLE);
				}
				break;
			// Failure shows a toast and hides the progress bar set in onResume.
			case 10:
				pb_progress.setVisibility(View.INVISIBLE);
				String str=(String)msg.obj;
				Toast.makeText(ChildrenListActivity.this, "访问服务器失败！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 联系人结果返回
				Contact contacts = (Contact)msg.obj;
				if(contacts != null && contacts.data != null) {
					List<ContactDetial> studentList = contacts.data.students;
					List<ContactDetial> teacherList = contacts.data.teachers;
					List<ContactDetial> parentList = contacts.data.parents;
					if(studentList != null && studentList.size() > 0) {
						for (ContactDetial student : studentList) {
							// 学生联系人插入到数据库
							// 更新激活状态
							Cursor cursor = mContentResolver.query(ChildrenProvider.CONTENT_URI, null,
									"child_id = ? and is_display = 'Y'", 
									new String[] {student.id + ""}, null);
							// A student whose id matches a displayed child's child_id is stored
							// with valid "Y" whatever the server sent; other students keep the
							// server's valid value.
							if(cursor.moveToNext()) {
								addDataToDB(student.child_id, student.id, student.jid, student.loginName, student.name,
										student.userRoll, student.gender, String.valueOf(student.lastDate), 
										"Y");	
							} else {
								addDataToDB(student.child_id, student.id, student.jid, student.loginName, student.name,
										student.userRoll, student.gender, String.valueOf(student.lastDate), 
										student.valid);
							}
							cursor.close();
							
						}
					}
					
					// Teachers and parents are stored with the server's valid flag unchanged.
					if(teacherList != null && teacherList.size() > 0) {
						for(ContactDetial teacher : teacherList) {
							// 老师联系人插入数据库
							addDataToDB(teacher.child_id, teacher.id, teacher.jid, teacher.loginName,
									teacher.name, teacher.userRoll, teacher.gender, String.valueOf(teacher.lastDate),
									teacher.valid);
						}
					}
					
					if(parentList != null && parentList.size() > 0) {
						for(ContactDetial parent : parentList) {
							// 家长联系人插入数据库
							addDataToDB(parent.child_id, parent.id, parent.jid, parent.loginName, parent.name,
									parent.userRoll, parent.gender, String.valueOf(parent.lastDate), 
									parent.valid);
						}
					}
				}
				break;
			}
		
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// The list is fetched again on every resume, so returning from AddChildrenActivity or
		// ChildrenInfoActivity shows the server's current data.
		pb_progress.setVisibility(View.VISIBLE);
		ParentsProfileApi.getChildrenList(this, mHandler);
		super.onResume();
	}

	/**
	 * 适配器
	 * 
	 */
	public class SwipeAdapter extends ArrayAdapter<ChildrenListBean.ChildrenInfo> {
		private List<ChildrenListBean.ChildrenInfo> objects;
		private SwipeListView mSwipeListView;
		private LayoutInflater mInflater;

		public SwipeAdapter(Context context, int textViewResourceId,
				List<ChildrenListBean.ChildrenInfo> objects, SwipeListView mSwipeListView) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.mSwipeListView = mSwipeListView;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Reuses a recycled row and its ViewHolder when one is given; otherwise it inflates a
			// row and stores a new holder in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_children_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_childrenName);
				holder.tv_studentNo = (TextView) convertView
						.findViewById(R.id.tv_studentNo);
				holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.iv_sex = (ImageView) convertView.findViewById(R.id.im_sex);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ChildrenListBean.ChildrenInfo seb = objects.get(position);
			if (seb != null) {
				holder.tv_name.setText(seb.name);
				// The student number text is cleared when login_name is null or empty.
				if (seb.login_name != null && seb.login_name.length() > 0) {
					holder.tv_studentNo.setText(seb.login_name);
				} else {
					holder.tv_studentNo.setText("");
				}
				// Each holder is kept once; onClickFrontView walks all entries to hide the marker.
				if (!listHolder.contains(holder)) {
					listHolder.add(holder);
				}
				// iv_sex works as the selected-child marker: the gender only picks its drawable,
				// and it is visible only for the row whose id equals RestClient.childrenId.
				if ("M".equals(seb.gender)) {
					holder.iv_sex.setBackgroundResource(R.drawable.icon_boy);
				} else {
					holder.iv_sex.setBackgroundResource(R.drawable.icon_girl);
				}
				holder.iv_sex.setVisibility(View.INVISIBLE);
				if(seb.id == RestClient.childrenId) {
					holder.iv_sex.setVisibility(View.VISIBLE);
				}
				
				Bitmap bitmap = imageCache.getBitmapFromMemCache(XMPPHelper.splitJidAndServer(seb.login_name));
				
				// The placeholder and the tag are set before any async load, so a recycled row
				// never keeps another child's avatar.
				holder.iv_icon.setImageResource(R.drawable.ic_avatar);
				holder.iv_icon.setTag(seb);
				
				if (bitmap != null) {
					holder.iv_icon.setImageBitmap(bitmap);
					Log.d(ConversationListAdapter.class.getSimpleName(),
							"load avatar from momery");
				} else {
					// On a cache miss a VCardTask loads the avatar; the callback compares the tag
					// by identity, so if the row has since been rebound to another child, the late
					// bitmap is ignored.
					VCardTask task = new VCardTask(mContext, seb.login_name);
					task.execute(XMPPHelper.splitJidAndServer(seb.login_name));
					task.setVCardCallback(new VCardTask.VCardCallback() {

						@Override
						public void onFinish(Bitmap bitmap) {
							if (holder.iv_icon.getTag() == seb) {
								holder.iv_icon.setImageBitmap(bitmap);
							}
						}
					});
				}
			}

			holder.btn_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reads the child by the captured position from list and passes the
					// ChildrenInfo under "info" as a Serializable extra.
					ChildrenListBean.ChildrenInfo seb = list.get(position);
					Intent intent = new Intent(mContext,
							ChildrenInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", seb);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_studentNo;// 学号
			Button btn_edit, btn_delete;
			private ImageView iv_sex,iv_icon;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_come_back:
			finish();
			break;
		case R.id.btn_release:
			Intent intent = new Intent(mContext, AddChildrenActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Every holder bound by getView, each kept once; onClickFrontView walks them to hide all
	 * markers before showing the tapped row's marker.
	 */
	private List<SwipeAdapter.ViewHolder> listHolder = new ArrayList<SwipeAdapter.ViewHolder>();

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			// Only bound rows are reached here; rows not yet bound get their marker state from
			// RestClient.childrenId in getView.
			for (SwipeAdapter.ViewHolder h : listHolder) {
				if (h.iv_sex.getVisibility() == View.VISIBLE) {
					h.iv_sex.setVisibility(View.INVISIBLE);
				}
			}
			// Converts the adapter position into a child index of the visible rows, for example
			// position 7 with first visible 5 gives child 2; rows that are off screen return null.
			View row = lv_children.getChildAt(position - lv_children.getFirstVisiblePosition());
			if (row != null) {
				((SwipeAdapter.ViewHolder) row.getTag()).iv_sex.setVisibility(View.VISIBLE);
			}
			// The selection is saved and FragmentTabActivity is opened only when there are at
			// least two children; with one child none of this runs.
			if (list != null && list.size() > 1) {
				PreferenceUtils.setPrefString(mContext, "name", list
						.get(position).name);
				PreferenceUtils.setPrefLong(mContext, "children", list
						.get(position).id);
				RestClient.childrenId = list.get(position).id;
				
				Intent intent = new Intent(mContext, FragmentTabActivity.class);
				startActivity(intent);
			}
			
			((SollarioApplication)getApplication()).operationDBHelper = ((SollarioApplication)getApplication()).DBMap.get(String.valueOf(list.get(position).id));
			sendBroadcast(new Intent("com.sollario.parent.action.intent.CHAT_TABLE_CHANGE"));
			// 获取联系人
			ContactApi.getContacts(ChildrenListActivity.this, mHandler,
					PreferenceUtils.getPrefString(ChildrenListActivity.this, "account", ""), "-1");
			
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

	}
	
	/**
	 * 将联系人插入数据库
	 * @param child_id
	 * @param id
	 * @param jid
	 * @param name
	 * @param nickName
	 * @param userRoll
	 */
	private void addDataToDB(long child_id, long id, String jid, String name, String nickName, int userRoll ,String gender ,String date , String isValid) {
		// Callers pass loginName as name and the display name as nickName. An existing row is
		// updated and a missing one is inserted, matched by the where clause built below.
		ContentValues value = new ContentValues();
		value.put("id", id);
		value.put("jid", jid);
		value.put("self_jid", PreferenceUtils.getPrefString(this, "real_account", ""));
		value.put("name", name);
		value.put("nick_name", nickName);
		value.put("user_role",userRoll);
		value.put("gender", gender);
		value.put("date", date);
		value.put("valid", isValid);
		value.put("child_id", "" + child_id);
		String where = "self_jid = '" + PreferenceUtils.getPrefString(this, "real_account", "") + "'" + " AND " + "id='" + id+"'";
		// Role 4 rows match on child_id instead of id; for example, child_id 12 gives "self_jid =
		// '<real_account>' AND child_id='12'".
		if (userRoll == 4) {
			where = "self_jid = '" + PreferenceUtils.getPrefString(this, "real_account", "") + "'"
					+ " AND " + "child_id='" + child_id+"'";
		}
		
		// With no current helper, one is first picked from DBMap by the saved "children" id
		// (default 0).
		if(((SollarioApplication)getApplication()).operationDBHelper == null) {
			((SollarioApplication)getApplication()).operationDBHelper = ((SollarioApplication)getApplication()).DBMap.get(String.valueOf(PreferenceUtils.getPrefLong(this, "children", 0)));
		
		}
		// When there is still no helper, or the query returns no cursor, the contact is not
		// stored.
		if(((SollarioApplication)getApplication()).operationDBHelper != null) {
			Cursor cursor = ((SollarioApplication)getApplication()).operationDBHelper.contactUtil.query(new String[]{"id","self_jid"}, where, null, null);
			if(cursor != null) {
				cursor.moveToFirst();
				int count = cursor.getCount();
				cursor.close();
				// The count decides between update and insert, so repeated contact replies do not
				// create duplicate rows.
				if(count > 0) {
					((SollarioApplication)getApplication()).operationDBHelper.contactUtil.update(value, where, null);
				} else {
					((SollarioApplication)getApplication()).operationDBHelper.contactUtil.insert(value);
				}
			}
		}
	}

}
