/*
 * Shows the members of a chat group or class, loaded from the server, and lets the user add
 * members, rename, quit or delete the group. onCreate picks the layout by the "type" extra, then
 * starts two ContactApi requests whose replies reach the shared handler as member records (case 0)
 * and the owner id (case 8). Later results for adding, quitting and deleting arrive in that
 * handler too. The member reply fills the list adapter and two comma-joined jid and nickname
 * buffers, which the add-member flow later extends. The XMPP service is bound in onResume so a
 * quit or delete can leave the chat room, and the static UsersName and UsersAvatar lists hold the
 * picked new members until the handler uses them.
 */
package com.sollario.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.ContactApi;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.ContactGroupMembersListBean;
import com.sollario.parent.model.GroupOwnerBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.service.XXService;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Implementing OnClickListener lets one onClick serve the back button, rename icon, add-members
 * row and quit/delete button, told apart by id or by view reference.
 */
public class ContactGroupMembersListActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = ContactGroupMembersListActivity.class
			.getSimpleName();

	/**
	 * 群组成员列表
	 */
	private ListView membersListView;

	private GroupMembersListAdapter groupMembersListAdapter;

	/**
	 * Drawable id of the group icon, reused as the icon of the confirmation dialogs in showDialog;
	 * it stays 0 when the type is neither "1" nor "2".
	 */
	private int group_icon;

	private ImageCache imageCache = ImageCache.getInstance();

	private Context context;
	/**
	 * 添加新成员
	 */
	private RelativeLayout addMembersLayout;
	private TextView addMembersTV;
	/**
	 * 群组成员数量
	 */
	private TextView groupMembersCount;
	/**
	 * 群组创建时间
	 */
	private TextView groupCreatedTime;
	/**
	 * 群组图片
	 */
	private ImageView groupIcon;
	/**
	 * 群组名
	 */
	private TextView groupName, title;
	/**
	 * 群组修改
	 */
	private ImageView groupModify;
	/**
	 * 群组分割线
	 */
	private ImageView lineIV;
	/**
	 * 群组退出或删除
	 */
	private Button quitOrDeleteGroup;
	/**
	 * 返回
	 */
	private Button btnBack;

	private ProgressBar pro;

	/**
	 * Static, so a name stored here before this activity resumes is shown by onResume; onCreate
	 * seeds it from the name currently displayed.
	 */
	public static String newGroupName;

	private String groupType;

	/**
	 * Parallel lists: case 1 of the handler reads UsersName at each index of UsersAvatar, so
	 * UsersName must hold at least as many entries. Both are cleared after an add result in case 3
	 * and in onDestroy.
	 */
	public static List<String> UsersName = new ArrayList<String>();
	public static List<String> UsersAvatar = new ArrayList<String>();

	private SollarioDialog pd;

	private ContactAddMemberDialog AddMemberDialog = null;

	/**
	 * 群组jid
	 */
	private String room_name;

	private PopupWindow ppw;

	/**
	 * Both buffers start with a comma and hold the loaded members' jids and nicknames, e.g.
	 * ",a,b", so case 1 can append them straight after the picked users. They stay null until the
	 * first member reply, and groupMembersSB is also handed to ContactAddMemberDialog.
	 */
	private StringBuffer groupMembersSB;

	private StringBuffer groupMembersNameSB;
	/**
	 * jid
	 */
	private String jid;

	/**
	 * Owner id from the case 8 reply, compared with the stored "userID" to decide owner-only
	 * behaviour; while it is still null, showDialog takes the non-owner branch.
	 */
	private String groupOwnerId;

	private int mGroupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_group_members_list);
		context = getApplicationContext();
		jid = PreferenceUtils.getPrefString(getApplicationContext(),
				"real_account", "");
		title = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		btnBack.setOnClickListener(this);
		addMembersLayout = (RelativeLayout) findViewById(R.id.contact_add_members_layout);
		addMembersTV = (TextView) findViewById(R.id.contact_detail_add_members_text);
		groupMembersCount = (TextView) findViewById(R.id.group_members_count);
		groupCreatedTime = (TextView) findViewById(R.id.group_create_time);
		groupIcon = (ImageView) findViewById(R.id.group_icon);
		groupName = (TextView) findViewById(R.id.group_name);
		groupModify = (ImageView) findViewById(R.id.group_modify);
		groupModify.setOnClickListener(this);
		lineIV = (ImageView) findViewById(R.id.group_parting_line);
		quitOrDeleteGroup = (Button) findViewById(R.id.quit_or_delete_group_btn);
		// room_name is used below without a null check (substring and API calls), so the starting
		// intent must supply "room_id".
		room_name = getIntent().getStringExtra("room_id");
		groupType = getIntent().getStringExtra("type");
		addMembersLayout.setOnClickListener(this);
		quitOrDeleteGroup.setOnClickListener(this);
		// Type "1" is the class view: every editing control is hidden and a second ListView from
		// the layout is used instead of the group one.
		if ("1".equals(groupType)) {
			groupModify.setVisibility(View.GONE);
			lineIV.setVisibility(View.GONE);
			quitOrDeleteGroup.setVisibility(View.GONE);
			addMembersLayout.setVisibility(View.GONE);
			membersListView = (ListView) findViewById(R.id.group_members_lv_2);
			title.setText(getResources().getString(R.string.contact_class_detail));
		} else {
			membersListView = (ListView) findViewById(R.id.group_members_lv);
			addMembersTV.setText(getResources().getString(R.string.group_add_new_members_into));
			title.setText(getResources().getString(R.string.contact_group_detail));

		}
		membersListView.setVisibility(View.VISIBLE);
		groupMembersListAdapter = new GroupMembersListAdapter(context);
		membersListView.setAdapter(groupMembersListAdapter);
		// Clicking a member opens ChatActivity with that member's jid as the data URI. Rows exist
		// only after case 0 has set membersBean and given its records to the adapter, so positions
		// here match membersBean.
		membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "chat room:"
						+ membersBean.data.records.get(position).jid);

				Uri userNameUri = Uri.parse(membersBean.data.records
						.get(position).jid);
				Intent toChatIntent = new Intent(
						ContactGroupMembersListActivity.this, ChatActivity.class);
				toChatIntent.setData(userNameUri);
				// The "JID" extra carries the current user's own account, joined with the chat
				// server and passed through splitJidAndServer.
				toChatIntent.putExtra("JID", XMPPHelper
						.splitJidAndServer(jid + "@"
								+ "chat.example"));
				startActivity(toChatIntent);

			}
		});
		Log.i(TAG, "group_type:" + groupType);
		if ("1".equals(groupType)) {
			groupIcon.setBackgroundResource(R.drawable.ic_group_class);
			group_icon = R.drawable.ic_group_class;

			// Keeps only the text after the last "-": "school-3-ClassA" shows "ClassA"; with no
			// "-", lastIndexOf gives -1 and the whole name stays.
			groupName.setText(room_name.substring(
					room_name.lastIndexOf("-") + 1, room_name.length()));
		} else if ("2".equals(groupType)) {
			groupIcon.setBackgroundResource(R.drawable.ic_group_disscuss);
			group_icon = R.drawable.ic_group_disscuss;// 设置群组图标
			groupName.setText(room_name);// 群组名，不需截取
		}
		newGroupName = groupName.getText().toString();// 获取群名称
		pro.setVisibility(View.VISIBLE);
		// Both requests are started together, so their replies can reach the handler in either
		// order.
		ContactApi.getGroupMembersList(context, handler, room_name);
		ContactApi.getGroupOwner(context, handler, room_name);
	}

	private ContactGroupMembersListBean membersBean;

	private XXService mXxService;

	/**
	 * On connect, logs in with the stored account and password if the service is not yet
	 * authenticated, so the leaveRoom calls in cases 4 and 6 run on a logged-in session.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			mXxService = ((XXService.XXBinder)binder).getService();
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(
						ContactGroupMembersListActivity.this,
						"real_account", "");
				String password = PreferenceUtils.getPrefString(
						ContactGroupMembersListActivity.this,
						"password", "");
				mXxService.Login(usr, password);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	/**
	 * finish and onDestroy both unbind; a call when nothing is bound throws
	 * IllegalArgumentException, which is caught here so the repeated unbind does not crash.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XXService.class);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows newGroupName on every resume, so a value assigned while this screen was paused
		// replaces the displayed name.
		bindXMPPService();
		groupName.setText(newGroupName);// 获取修改后的群名称赋于TextView
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		unbindXMPPService();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		UsersName.clear();
		UsersAvatar.clear();
	}

	/**
	 * Each row's holder is stored in its view tag so getView can skip findViewById on recycled
	 * rows.
	 */
	class ViewHolder {

		ImageView MemberIcon;
		TextView memberName;
		TextView memberAdmin;
		TextView memberFeeling;

	}

	private class GroupMembersListAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as membersBean.data.records; while it is null, getCount
		 * reports zero rows and getItem returns null.
		 */
		private List<ContactGroupMembersListBean.ContactGroupMembersData.ContactGroupMembersRecord> item;

		public void setItem(
				List<ContactGroupMembersListBean.ContactGroupMembersData.ContactGroupMembersRecord> myItem) {
			this.item = myItem;
		}

		private Context mContext;

		public GroupMembersListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return item != null ? item.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return item != null ? item
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				view = LayoutInflater
						.from(
								ContactGroupMembersListActivity.this
										.getApplicationContext())
						.inflate(R.layout.contact_group_members_list_item,
								null);
				vh.memberAdmin = (TextView) view.findViewById(
						R.id.group_list_member_admin);
				vh.memberName = (TextView) view.findViewById(
						R.id.group_list_member_name);
				vh.MemberIcon = (ImageView) view.findViewById(
						R.id.group_list_member_icon);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			vh.memberName
					.setText(item.get(position).nickname);// 成员nickname
			final String login_name = XMPPHelper.splitJidAndServer(item
					.get(position).jid);
			// Tagging the icon with the login name lets the asynchronous VCard callback check that
			// the recycled row still shows the same member.
			vh.MemberIcon.setTag(login_name);
			if (!TextUtils.isEmpty(login_name)) {
				// A cached avatar is shown at once; otherwise the default avatar is shown while a
				// VCardTask fetches the member's picture.
				Bitmap bitmap = imageCache.getBitmapFromMemCache(login_name);
				if (bitmap != null) {
					vh.MemberIcon.setImageBitmap(bitmap);
					Log.d(TAG, "load avatar from momery");
				} else {
					vh.MemberIcon.setImageResource(R.drawable.ic_avatar);
					VCardTask vCardTask = new VCardTask(mContext,
							login_name);
					vCardTask.execute(login_name);
					final ViewHolder holder = vh;
					vCardTask.setVCardCallback(new VCardTask.VCardCallback() {

						@Override
						public void onFinish(Bitmap bitmap) {
							// Drops the bitmap if the row has meanwhile been reused for another
							// member, so avatars never land on the wrong row.
							if (login_name.equals(holder.MemberIcon.getTag()))
								holder.MemberIcon.setImageBitmap(bitmap);
						}
					});
				}
			}
			return view;
		}
	}

	/**
	 * This handler is passed to every ContactApi call here and to ContactAddMemberDialog, so their
	 * results all arrive on the main thread and are told apart by msg.what.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 成员列表
			case 0:
				ContactGroupMembersListBean membersReply = (ContactGroupMembersListBean) msg.obj;

				// A reply without data or records only hides the progress bar, leaving the earlier
				// list contents and buffers unchanged.
				if (membersReply != null && membersReply.data != null
						&& membersReply.data.records != null) {
					membersBean = membersReply;
					pro.setVisibility(View.GONE);
                    groupMembersSB = new StringBuffer(",");
					groupMembersNameSB = new StringBuffer(",");

					// Example: records a and b give groupMembersSB ",a,b"; a comma goes between
					// items but not after the last one.
					for (int i = 0; i < membersBean.data.records.size(); i++) {
						groupMembersSB
								.append(membersBean.data.records.get(i).jid);
						groupMembersNameSB
								.append(membersBean.data.records.get(i).nickname);
						if (i != membersBean.data.records.size() - 1) {
							groupMembersSB.append(",");
							groupMembersNameSB.append(",");
						}
					}

					// Shows the number of records plus one, so two records display "3".
					groupMembersCount.setText(String
							.valueOf(membersBean.data.records.size() + 1));

					groupMembersListAdapter
							.setItem(membersBean.data.records);
					groupMembersListAdapter.notifyDataSetChanged();

				} else {
					pro.setVisibility(View.GONE);
				}

				break;
			// Builds the member list sent to addOrUpdateGroup: picked users first, then the loaded
			// members, then the current user. Example: picked x and y, loaded ",a,b" and account
			// me give "x,y,a,b,me". Names follow the same order, ending with the stored name plus
			// the father suffix when "gender" is "1" and the mother suffix otherwise.
			case 1:
				if (UsersAvatar != null) {
					StringBuffer sBuffer = new StringBuffer("");
					StringBuffer sBuffer2 = new StringBuffer("");
					if (UsersAvatar != null) {
						for (int i = 0; i < UsersAvatar.size(); i++) {
							sBuffer.append(UsersAvatar.get(i));
							sBuffer2.append(UsersName.get(i));
							if (i != UsersAvatar.size() - 1) {
								sBuffer.append(",");
								sBuffer2.append(",");

							}

						}

					}
					// With no member list loaded yet, only the current user is appended after the
					// picked users.
					if (groupMembersSB!=null && groupMembersNameSB!=null) {
						sBuffer.append(groupMembersSB);
						sBuffer2.append(groupMembersNameSB);
						sBuffer.append(","+PreferenceUtils.getPrefString(getApplicationContext(),
			                    "real_account", ""));
						//判断性别
						if ("1".equals(PreferenceUtils.getPrefString(
								ContactGroupMembersListActivity.this, "gender", ""))){
							//性别男
							sBuffer2.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"爸爸");
							
						}else{
							//性别女
							sBuffer2.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"妈妈");
						}
						
					}else {
						sBuffer.append(","+PreferenceUtils.getPrefString(getApplicationContext(),
			                    "real_account", ""));
						
						if ("1".equals(PreferenceUtils.getPrefString(
								ContactGroupMembersListActivity.this, "gender", ""))){
							//性别男
							sBuffer2.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"爸爸");
							
						}else{
							//性别女
							sBuffer2.append(","+PreferenceUtils.getPrefString(ContactGroupMembersListActivity.this, "name", "")+"妈妈");
						}
						
					}
					Log.i("groupName", String.valueOf(groupName.getText()));
					Log.i("jid", sBuffer.toString());
					Log.i("nickName", sBuffer2.toString());
					ContactApi.addOrUpdateGroup(
							getApplicationContext(), handler,
							String.valueOf(groupName.getText()),
							sBuffer.toString(),
							sBuffer2.toString());
					
				}

				break;
			// A non-null result reloads the member list and sends an XMPP invite to each picked
			// user for this room's conference address.
			case 3:
				ResponeBase addResult = (ResponeBase) msg.obj;
				if (addResult != null) {
					ContactApi.getGroupMembersList(context, handler,
							room_name);

					pro.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							"添加新成员成功！", Toast.LENGTH_LONG).show();
					// Uses the shared connection from XmppConnectionManager directly, not the
					// bound service.
					MultiUserChat muc = new MultiUserChat(XmppConnectionManager
							.getInstance().getConnection(), room_name
							+ "@conference.chat.example");
					
					if (UsersAvatar != null) {
						for (int i = 0; i < UsersAvatar.size(); i++) {
							String user = UsersAvatar.get(i);
							muc.invite(user + "@"                               
									+ "chat.example",
									"add you to the group");

						}							
					}
				}
				// Cleared whatever the result, so the next add starts from an empty selection.
				UsersAvatar.clear();
				UsersName.clear();
				break; 
			// Result of leaving the group: code 0 sets ChatActivity.isRemoveGroup, leaves the XMPP
			// room if the service is bound, and closes this screen.
			case 6:
				ResponeBase deleteResult = (ResponeBase) msg.obj;
				if (deleteResult == null){
					pro.setVisibility(View.GONE);
					break;
				}
				pro.setVisibility(View.GONE);
				if (deleteResult.code == 0) {
					ChatActivity.isRemoveGroup = true;
					Log.d(TAG, "mXxService:" + mXxService
							+ " leave room");
					if (mXxService != null) {
						Log.d(TAG, "leave room:" + room_name);
						String user = XMPPHelper
								.splitJidAndServer(XmppConnectionManager
										.getInstance().getConnection()
										.getUser());
						// The stored "account" preference is used when present; the user part of
						// the live connection's user is only the fallback.
						user = PreferenceUtils.getPrefString(
								ContactGroupMembersListActivity.this,
								"account", user);
						mXxService.leaveRoom(room_name, user);
					}
					finish();
					Toast.makeText(context, "退出群组成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "退出群组失败", Toast.LENGTH_LONG).show();
				}
				break;
			// Result of deleting the group, taking the same success path as case 6 but with its
			// own toasts.
			case 4:
				ResponeBase message = (ResponeBase) msg.obj;
				if (message == null) {
					pro.setVisibility(View.GONE);
					break;
				}
				if (message.code == 0) {
					ChatActivity.isRemoveGroup = true;
					pro.setVisibility(View.GONE);
					Log.d(TAG, "mXxService:" + mXxService);
					if (mXxService != null) {
						Log.d(TAG, "leave room:" + room_name);
						String user = XMPPHelper
								.splitJidAndServer(XmppConnectionManager
										.getInstance().getConnection()
										.getUser());
						user = PreferenceUtils.getPrefString(
								ContactGroupMembersListActivity.this,
								"account", user);
						mXxService.leaveRoom(room_name, user);
					}
					finish();
					Toast.makeText(context, "删除群组成功", Toast.LENGTH_LONG).show();
				} else {
					pro.setVisibility(View.GONE);
					Toast.makeText(context, "删除群组失败", Toast.LENGTH_LONG).show();
				}
				break;
			// When the current user owns the group, the rename icon and its divider are hidden.
			case 8:
				GroupOwnerBean bean = (GroupOwnerBean) msg.obj;
				if (bean != null) {
					groupOwnerId = bean.data;
					if (groupOwnerId != null
							&& groupOwnerId.equals(PreferenceUtils
									.getPrefString(getApplicationContext(),
											"userID", ""))) {
						groupModify.setVisibility(View.GONE);
						lineIV.setVisibility(View.GONE);
					}

				}
				break;

			}
		}

	};

	@Override
	public void onClick(View v) {
		// The rename icon is matched by id; the other views by the field references set in
		// onCreate.
		if (v.getId() == R.id.group_modify) {// 修改群名称
			Intent intent = new Intent();
			intent.setClass(this, ContactGroupRenameActivity.class);
			intent.putExtra("old_group_name",
					groupName.getText());
			startActivity(intent);
		} else if (v == addMembersLayout) {// 添加新成员
			// The dialog gets this handler and groupMembersSB, which is still null if the member
			// list has not loaded.
			AddMemberDialog = new ContactAddMemberDialog(this, handler,
					R.style.ContactAddMemberDialog, jid, true,
					groupMembersSB);
			AddMemberDialog.setCanceledOnTouchOutside(false);
			AddMemberDialog.show();

		} else if (v == quitOrDeleteGroup) {
			showDialog(v);
		} else if (v == btnBack) {
			finish();
		}
	}

	/**
	 * Builds a popup with add, delete and rename items, each dismissing the popup after acting;
	 * the ppw field keeps the popup so those listeners can close it.
	 */
	private void showPPW(View v) {

		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.contact_group_ppw_item, null);
		TextView PPWtv = (TextView) mLayout
				.findViewById(R.id.add_members_into_group2);
		TextView PPWtv2 = (TextView) mLayout
				.findViewById(R.id.delete_this_group2);
		TextView PPWtv3 = (TextView) mLayout
				.findViewById(R.id.rename_group);
		PPWtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ppw != null) {
					AddMemberDialog = new ContactAddMemberDialog(
							ContactGroupMembersListActivity.this, handler,
							R.style.ContactAddMemberDialog, jid,
							true, groupMembersSB);
					ppw.dismiss();
					AddMemberDialog.setCanceledOnTouchOutside(false);
					AddMemberDialog.show();
				}
			}
		});
		PPWtv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(v);
				if (ppw != null)
					ppw.dismiss();
			}
		});
		PPWtv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactGroupMembersListActivity.this,
						ContactGroupRenameActivity.class);
				intent.putExtra("old_group_name",
						groupName.getText());
				startActivity(intent);
				if (ppw != null)
					ppw.dismiss();
			}
		});
		// Sized to its content, with a gray background at alpha 60 of 255, made focusable so it
		// receives key events, and shown 220 px left of and 5 px above the anchor's lower-left
		// corner.
		ppw = new PopupWindow(mLayout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ppw.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.GRAY));
		ppw.setFocusable(true);
		ppw.getBackground().setAlpha(60);
		ppw.showAsDropDown(v, -220, -5);
		PPWtv2.requestFocus();
	}

	/**
	 * The owner gets a delete-group warning whose confirm calls deleteGroup; anyone else gets a
	 * warning whose confirm calls deleteContactGroupMember with the user's own jid. Both confirms
	 * show the progress bar first, and cancel does nothing.
	 */
	private void showDialog(View v) {
		if (groupOwnerId != null
				&& groupOwnerId.equals(PreferenceUtils.getPrefString(
						getApplicationContext(), "userID", ""))) {
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("Warning!")
					.setMessage(
							getApplicationContext().getString(
									R.string.contact_member_delete_warning,
									"该群组")).setIcon(group_icon)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							pro.setVisibility(View.VISIBLE);
							ContactApi.deleteGroup(context, handler,
									room_name);
						}
					})
					.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
			alertDialog.show();
		} else {
			// 群组删除群成员
			PreferenceUtils.getPrefString(
					getApplicationContext(), "name", "");
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("Warning!")
					.setMessage(
							getApplicationContext().getString(
									R.string.contact_member_delete_warning2,
									""))
					.setIcon(group_icon)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pro.setVisibility(View.VISIBLE);
									ContactApi.deleteContactGroupMember(
											getApplicationContext(),
											handler, room_name,
											jid);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
			alertDialog.show();
		}

	}
}
