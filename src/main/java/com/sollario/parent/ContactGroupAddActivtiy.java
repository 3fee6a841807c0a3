/*
 * Runs a screen for creating a discussion group. The user types a name, picks members through
 * ContactAddMemberDialog and taps finish. The selected members sit in three public static lists,
 * and the grid adapter draws groupUsersAvatar, whose trailing "Add" entry opens the dialog. Finish
 * asks ContactApi whether the name is taken, and the reply reaches mHandler. The handler then
 * creates and configures a MultiUserChat room and registers the group through
 * ContactApi.addOrUpdateGroup. That second reply invites the members and closes the screen, and
 * the lists are emptied on the way out.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.adapter.ContactSortAdapter;
import com.sollario.parent.adapter.ConversationListAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.ContactBean;
import com.sollario.parent.model.GroupOwnerBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.CharacterParser;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PinyinComparator;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Creates a new discussion group (multi-user chat room).
 */
@SuppressLint("HandlerLeak")
public class ContactGroupAddActivtiy extends Activity {
	private static final String TAG = ContactGroupActivtiy.class.getSimpleName();
	private SollarioApplication sollarioApplication;
	private Button cancelAddGroupButton;
	private EditText mEditGroupTitle;
	private GridView mGridGroupMemberIcon;
	private ListView mListGrupMember;
	private LinearLayout mLayoutGroupAdd;
	private ImageButton mBtnGroupIcon;
	private String groupName;
	/**
	 * Reset to 0 together with clearData at the end of the screen, so a later screen starts
	 * counting from zero.
	 */
	public static	 int isCheckCount;
	private int mGroupType;
	/** Display names of the group members **/
	public static	List<String>  groupUsersName = new ArrayList<String>() ;
	/** Member logins shown as avatars, with "Add" as the add-member entry */
	public static	List<String>   groupUsersAvatar = new ArrayList<String>();
	/** Login names of the group members */
	public static List<String> 	 groupUsersLogin = new ArrayList<String>();
	private CharacterParser characterParser;
	private ImageCache imageCache;
	
	private PinyinComparator pinyinComparator;

	private GroupMemberIconAdapter mIconAdapter;
	private ContactSortAdapter mSortAdapter;
	private ContactAddMemberDialog AddMemberDialog;
	
	private String jidString;
	private TextView title;
	private Button btnFinish,btnBack;
	private ProgressBar pro;
	private String userJID;
	private Toast toast;
	private String subDoMain;
	
	/**
	 * The singleton cache is taken at construction so that getView can look for an avatar in
	 * memory before it starts a vCard fetch.
	 */
	public ContactGroupAddActivtiy(){
		this.imageCache = ImageCache.getInstance();
	}
	
	
	@Override
	protected void
	        onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sollarioApplication =(SollarioApplication) this.getApplication();
		userJID = PreferenceUtils.getPrefString(getApplicationContext(),
				"real_account", "");
		setContentView(R.layout.activity_contact_group_add);
		// The dialog gets mHandler, the same handler whose case 17 redraws the member grid.
		AddMemberDialog = new ContactAddMemberDialog(ContactGroupAddActivtiy.this,mHandler,R.style.ContactAddMemberDialog,userJID,false);
		AddMemberDialog.setCanceledOnTouchOutside(false);
		subDoMain = getIntent().getStringExtra("subdomain");
		subDoMain = "@" + subDoMain + ".chat.example";
		Log.i("subDoMain...",subDoMain);
		initView();
	}
	/**
	 * Fills in the room configuration form for a newly created group.
	 * @param form
	 * @param owners
	 * @param submitForm
	 * @return
	 */
	private Form MultiUserContactOfFormConfig(Form form,
			List<String> owners, Form submitForm) {
		// Copy default answers for every non-hidden field
		Iterator<FormField> fields = form.getFields();
		while (fields.hasNext()) {
			FormField field = fields.next();
			if (!"hidden".equals(field.getType())
					&& field.getVariable() != null) {
				submitForm.setDefaultAnswer(field.getVariable());
			}
		}
		// These answers are set after the default copy, so they replace those defaults. The
		// connection user is the only owner, and the room is persistent, open to non-members and
		// has no password.
		submitForm.setAnswer("muc#roomconfig_roomowners", owners);
		submitForm
				.setAnswer("muc#roomconfig_passwordprotectedroom", false);
		submitForm.setAnswer("muc#roomconfig_roomdesc", "user create");
		submitForm.setAnswer("muc#roomconfig_persistentroom", true);
		submitForm.setAnswer("muc#roomconfig_membersonly", false);
		submitForm.setAnswer("muc#roomconfig_allowinvites", true);
		submitForm.setAnswer("muc#roomconfig_enablelogging", true);
		submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
		submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
		submitForm.setAnswer("x-muc#roomconfig_registration", false);
		return submitForm;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static lists outlive this activity, so they are emptied here; otherwise the next
		// create screen would start with this selection.
		groupUsersAvatar.remove("Add");
		clearData();
		isCheckCount = 0;
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		title = (TextView) findViewById(R.id.text_title);
		title.setText("\u65b0\u5efa\u8ba8\u8bba\u7ec4");
		btnBack = (Button) findViewById(R.id.btn_come_back);
		btnFinish = (Button) findViewById(R.id.btn_release);
		pro = (ProgressBar)findViewById(R.id.progress_id);
		btnFinish.setVisibility(Button.VISIBLE);
		btnFinish.setText(getString(R.string.complete));
		btnFinish.setBackgroundResource(R.drawable.contact_add_member_btn_selector);
		btnFinish.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnFinish.setOnClickListener( new OnClickListener() {
		@Override
		public void onClick(View v) {
				// A nonzero network state lets creation go on; any other value only shows a short
				// toast.
				if (NetUtil.getNetworkState(ContactGroupAddActivtiy.this) != 0) {
				// spaces dropped before the name check too, as the room is made under that name
				groupName = mEditGroupTitle.getText().toString().replaceAll(" ", "");
				// Only the picked members are counted here; the creator is added later, in case 9,
				// so at least one other member is needed.
				if (groupUsersLogin.size() > 0) {
					pro.setVisibility(ProgressBar.VISIBLE);
					// Finish stays disabled while the name check is pending, which keeps repeated
					// taps from sending more checks. Each failure branch in the handler turns it
					// back on.
					btnFinish.setEnabled(false);
					ContactApi.groupNameIsExisted(getApplicationContext(),
							mHandler, groupName);
				} else {
					Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u6dfb\u52a0\u8ba8\u8bba\u7ec4\u6210\u5458!",
							Toast.LENGTH_LONG).show();
				}
				}else{
					Toast.makeText(ContactGroupAddActivtiy.this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
				}
				}
			});
		mLayoutGroupAdd = (LinearLayout) findViewById(R.id.layout_group_add);
		mEditGroupTitle = (EditText) findViewById(R.id.edit_gruop_detail);
		mGridGroupMemberIcon = (GridView) findViewById(R.id.grid_group_member_icon);
		mListGrupMember = (ListView) findViewById(R.id.list_group_member);
		cancelAddGroupButton = (Button) findViewById(R.id.cancel_create_group);
		cancelAddGroupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				clearData();
			}
		});
		// The lists are cleared before "Add" goes in, so the grid starts with just the add tile.
		if (groupUsersAvatar != null) {
			clearData();
		}
		groupUsersAvatar.add("Add");
		mIconAdapter = new GroupMemberIconAdapter(this);
		mGridGroupMemberIcon.setAdapter(mIconAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Grid adapter showing the avatars of the selected members plus the add entry.
	 */
	class GroupMemberIconAdapter extends BaseAdapter {
		private Bitmap bitmap;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public GroupMemberIconAdapter(Context context) {
		}
		public GroupMemberIconAdapter(Context context,List<String>list) {
		}
		class ViewHolder {
			ImageView avatar;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.activity_contact_group_member_item, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.contact_group_icon);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The avatar view is tagged with its login so that the async vCard callback can tell
			// whether a recycled view now shows someone else.
			viewHolder.avatar.setTag(groupUsersAvatar.get(position));
			if ("Add".equals(groupUsersAvatar.get(position))) {
				viewHolder.avatar.setBackgroundResource(R.drawable.friend_btnadd_normal);
				viewHolder.avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AddMemberDialog.show();
					}
				});
			} else {
				jidString = groupUsersAvatar.get(position) + "@" + "chat.example";
				Bitmap bitmap = imageCache.getBitmapFromMemCache(XMPPHelper.splitJidAndServer(jidString));
				if (bitmap != null) {
					viewHolder.avatar.setImageBitmap(bitmap);
					Log.d(ConversationListAdapter.class.getSimpleName(), "load avatar from momery");
				} else {
					// The default avatar shows until VCardTask hands back a bitmap.
					viewHolder.avatar.setImageResource(R.drawable.ic_contact_user_avatar);
					VCardTask vCardTask = new VCardTask(ContactGroupAddActivtiy.this,jidString);
					vCardTask.execute(groupUsersAvatar.get(position));
					final ViewHolder holder = viewHolder;
					final String login = groupUsersAvatar.get(position);
					vCardTask.setVCardCallback(new VCardTask.VCardCallback() {
						@Override
						public void onFinish(Bitmap bitmap) {
							// The fetched bitmap is dropped if the view has since been bound to
							// another login.
							if (login.equals(holder.avatar.getTag())) {
								holder.avatar.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
			return convertView;
		}
		@Override
		public int getCount() {
			// The count includes the "Add" tile, so two selected members give a count of 3.
			return groupUsersAvatar == null ? 0 : groupUsersAvatar.size();
		}
		@Override
		public Object getItem(int position) {
			return groupUsersAvatar != null ? groupUsersAvatar.get(position): null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Empties the three shared member lists; it does not touch isCheckCount.
	 */
	private void clearData() {
		groupUsersLogin.clear();
		groupUsersName.clear();
		groupUsersAvatar.clear();
	}

	private List<ContactBean.ContactData.ContactRecord> filledData(List<ContactBean.ContactData.ContactRecord> data) {
		List<ContactBean.ContactData.ContactRecord> mSortList = new ArrayList<ContactBean.ContactData.ContactRecord>();
		for (ContactBean.ContactData.ContactRecord sortModel : data) {
			String pinyin = characterParser.getSelling(sortModel.name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
	private void hideSofeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard using the window token of the view that currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Takes the replies for the name check (case 9) and for group registration (case 3), plus
	 * member-change notices (case 17). As a Handler built with the activity, it runs on the thread
	 * that constructed it.
	 */
	private Handler mHandler = new Handler() {
		// Set in case 9 and read in case 3 for the invitations, so case 3 depends on case 9 having
		// created the room first.
		private MultiUserChat multiUserChat;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:// selected members changed
				if (groupUsersAvatar != null) {
					// Removing and re-adding moves the add tile to the end, for example [Add, u1,
					// u2] becomes [u1, u2, Add]. If "Add" is missing, it is not added back.
					if (groupUsersAvatar.remove("Add")) {
						groupUsersAvatar.add("Add");
					}
					Log.i("groupUsersAvatarSize",groupUsersAvatar.size()+"");
					// A fresh adapter is set instead of notifying the old one; getCount reads the
					// static list, so the grid redraws with the current size.
					mIconAdapter = new GroupMemberIconAdapter(getApplicationContext());
					mGridGroupMemberIcon.setAdapter(mIconAdapter);
				} else {
					Log.i("MSG_CONTACT_SHOW_CHECKBOX_MEMBER", "\u6ca1\u6570\u636e");
					break;
				}
				break;
			case 9:// group name existence check
				GroupOwnerBean existErro = (GroupOwnerBean)msg.obj;
				// The name counts as free only when a response came back with null data. A null
				// response also goes to the "already exists" branch below.
				if (existErro != null && existErro.data == null) {
					pro.setVisibility(ProgressBar.GONE);
					groupName = groupName.replaceAll(" ", "");
					XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
					// An empty name, for example one made only of spaces, or a missing connection
					// stops here with an error toast and finish enabled again.
					if("".equals(groupName) || connection == null){
						pro.setVisibility(ProgressBar.GONE);
						toast = Toast.makeText(ContactGroupAddActivtiy.this, R.string.create_contact_empty_erro,Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						btnFinish.setEnabled(true);
						return;
					}
					
					// Names starting with "clz-" are refused. "clz-a" is rejected, while "clz"
					// passes because it is shorter than four characters.
					if (groupName.length() >= 4) {// the "clz-" prefix is not allowed
						String prefix = groupName.substring(0, 4);
						if ("clz-".equals(prefix)) {
							Toast.makeText(ContactGroupAddActivtiy.this,R.string.create_contact_erro,Toast.LENGTH_LONG).show();
							btnFinish.setEnabled(true);
							return;
						}
					}
					if(connection != null){			
						try{  			
					multiUserChat = new MultiUserChat(connection,groupName+subDoMain);
					// The nickname for the room comes from the "account" preference, falling back
					// to the connection user's JID passed through splitJidAndServer.
					String jidString = XMPPHelper.splitJidAndServer(XmppConnectionManager.getInstance().getConnection().getUser());
					jidString = PreferenceUtils.getPrefString(ContactGroupAddActivtiy.this, "account", jidString);
					// create runs only while connected; otherwise, or when the server refuses,
					// creation stops here and the group is not registered on the server. A room
					// left from an earlier group of this name answers with no error and is used.
					if(!connection.isConnected()){
						throw new XMPPException("Not connected");
					}
					multiUserChat.create(jidString);
					List<String> owners = new ArrayList<String>();
					owners.add(connection.getUser());
					Form form = multiUserChat.getConfigurationForm();
					Form submitForm = form.createAnswerForm();
					submitForm = MultiUserContactOfFormConfig(form,owners, submitForm);
					multiUserChat.sendConfigurationForm(submitForm);
					} catch (XMPPException e1) {
						e1.printStackTrace();
						// Only an exception with an XMPP error, or a lost connection, aborts here.
						// An exception with neither falls through and the group is still
						// registered below.
						if (e1.getXMPPError() != null || !connection.isConnected()) {
							pro.setVisibility(ProgressBar.GONE);
							btnFinish.setEnabled(true);
							Toast.makeText(ContactGroupAddActivtiy.this, "\u623f\u95f4\u521b\u5efa\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
							return;
						}
					}
					String nickName = PreferenceUtils.getPrefString(ContactGroupAddActivtiy.this, "name", "");
					String gender = PreferenceUtils.getPrefString(ContactGroupAddActivtiy.this, "gender","");
					
					// The creator is appended after the picked members in both lists, which keeps
					// logins and names index-aligned for the join below. The name suffix depends
					// on whether gender is "1" or anything else.
					groupUsersLogin.add(userJID);
					Log.i("creat group people gender", "gender:"+gender);
					if("1".equals(gender)){
						groupUsersName.add(nickName+"\u7238\u7238");
					}else{
						groupUsersName.add(nickName+"\u5988\u5988");
					}
					StringBuffer sBuffer = new StringBuffer("");
					StringBuffer sBuffer2 = new StringBuffer("");
					if(groupUsersLogin != null){
						// Joins with commas and no trailing comma: logins [u1, u2, me] give
						// "u1,u2,me". Names are read by the same index, so groupUsersName must be
						// at least as long as groupUsersLogin.
						for(int i = 0;i < groupUsersLogin.size();i++){
							sBuffer.append(groupUsersLogin.get(i));
							sBuffer2.append(groupUsersName.get(i));
							if(i != groupUsersLogin.size() - 1){
								sBuffer.append(",");
								sBuffer2.append(",");
							}
						}
					}
				
				pro.setVisibility(ProgressBar.VISIBLE);

					Log.i("groupName", groupName);
					Log.i("jid", sBuffer.toString());
					Log.i("nickName", sBuffer2.toString());
					// The server's reply comes back to this handler as case 3.
					ContactApi.addOrUpdateGroup(getApplicationContext(), mHandler, groupName, sBuffer.toString(), sBuffer2.toString());

				} 
				}else {// the group name already exists
					// The name is taken, or the check reply was empty. The title field is cleared
					// so a new name can be typed.
					pro.setVisibility(ProgressBar.GONE);
					btnFinish.setEnabled(true);
					mEditGroupTitle.setText("");
					toast = Toast.makeText(getApplicationContext(),"\u623f\u95f4\u540d\u5df2\u5b58\u5728,\u8bf7\u91cd\u65b0\u8f93\u5165\u623f\u95f4\u540d\uff01",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case 3:// group created on the server
				ResponeBase bean = (ResponeBase) msg.obj;
				// Only code 0 counts as success; a null bean or any other code takes the failure
				// branch.
				if (bean != null && bean.code == 0) {
					pro.setVisibility(ProgressBar.GONE);
					hideSofeInput();
					Toast toast = Toast.makeText(getApplicationContext(), "\u623f\u95f4\u521b\u5efa\u6210\u529f\uff01",Toast.LENGTH_LONG);
					toast.show();
						// Stores the long saved under "children" (0 if none) in a preference keyed
						// by the new group's name.
						PreferenceUtils.setPrefLong(ContactGroupAddActivtiy.this, groupName, PreferenceUtils.getPrefLong(ContactGroupAddActivtiy.this, "children", 0L));
						// Invitations go to the avatar logins rather than groupUsersLogin, so the
						// creator added in case 9 is not invited to their own room.
						for(int i = 0; i < groupUsersAvatar.size();i++){
						String jid = groupUsersAvatar.get(i);
						if ("Add".equals(jid)) continue; // the add tile's marker, not a member
						Log.i(TAG, "invite user:" + jid);
						multiUserChat.invite(jid + "@" + "chat.example","add you to the group");
						
					}
                    clearData();
                    isCheckCount = 0;
					finish();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "\u623f\u95f4\u521b\u5efa\u5931\u8d25\uff01",Toast.LENGTH_LONG);
					toast.show();
                    // A failed registration also clears the selection and closes the screen, so
                    // the user has to start over. The XMPP room created in case 9 is left as it
                    // is.
                    clearData();
                    isCheckCount = 0;
					finish();
					
				}
				break;
			}
			
		}
	};
}
