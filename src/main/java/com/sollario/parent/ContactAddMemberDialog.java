/*
 * Dialog that lists class contacts in expandable groups so the user can check members for a group
 * chat. On creation it reads the local contact table for `user_id` and builds a teacher group and
 * a parent group. If that read yields a last update time of 0, it asks `ContactApi`, and the reply
 * to `mHandler` rebuilds the groups from server data. Each check or uncheck updates a shared
 * counter and static selection lists in `ContactGroupAddActivtiy` or
 * `ContactGroupMembersListActivity`, chosen by `isAddNewMembers`. The submit button then notifies
 * the caller through `fHandler`.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollario.parent.adapter.ContactMainListAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.model.ContactBean;
import com.sollario.parent.util.CharacterParser;
import com.sollario.parent.util.PinyinComparator;

import java.util.ArrayList;
import java.util.List;

public class ContactAddMemberDialog extends Dialog {

	private static final String TAG = ContactAddMemberDialog.class
			.getSimpleName();
	Context mContext;
	/**
	 * Parallel to `mChildList`: entry i names the group whose records are at index i there, so
	 * both are always filled and cleared together.
	 */
	private List<String> mGroupList = new ArrayList<String>();
	private List<List<ContactBean.ContactData.ContactRecord>> mChildList = new ArrayList<List<ContactBean.ContactData.ContactRecord>>();
	private ContactBean.ContactData.ContactRecord recod;
	private List<ContactBean.ContactData.ContactRecord> students = new ArrayList<ContactBean.ContactData.ContactRecord>();
	private List<ContactBean.ContactData.ContactRecord> teachers = new ArrayList<ContactBean.ContactData.ContactRecord>();
	private List<ContactBean.ContactData.ContactRecord> parents = new ArrayList<ContactBean.ContactData.ContactRecord>();
	private ContentResolver mContentResolver;

	private PinyinComparator pinyinComparator;

	private CharacterParser characterParser;
	private List<ContactBean.ContactData.ContactRecord> SourceDateList;

	/** 联系人listview **/

	private ExpandableListView sortListView;

	private ContactMainListAdapter mListAdapter;

	private ImageButton exitChooseMemberDialogBT;
	/**
	 * Passed to the adapter with every group update; only the third constructor sets it, otherwise
	 * it stays null.
	 */
	private StringBuffer groupMembersString;
	/**
	 * Largest `date` value among the local rows; 0 triggers a fetch from the server.
	 */
	private long lastUpDate;
	/**
	 * Columns read from the local contact table; each value is later fetched from the cursor by
	 * column name.
	 */
	private static final String[] PROJECTION = { "jid",
			"self_jid",
			"name",
			"nick_name",
			"gender",
			"user_role",
			"date", "valid" };

	private int sumChecked;
	private TextView sumCheckedTV;
	private String membersCount;
	private TextView noMembers;
	private Button ContactAddMemberButton;
	private String user_id;
	/**
	 * Selects which static lists receive the selection and which message code the submit button
	 * sends.
	 */
	private boolean isAddNewMembers;
	private Handler fHandler;

	public ContactAddMemberDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public ContactAddMemberDialog(Context context, Handler sHandler,
			int theme, String userid, boolean isaddnewmembers) {
		super(context, theme);
		this.mContext = context;
		this.fHandler = sHandler;
		this.user_id = userid;
		this.isAddNewMembers = isaddnewmembers;
	}

	public ContactAddMemberDialog(Context context, Handler sHandler,
			int theme, String userid, boolean isaddnewmembers,
			StringBuffer groupMembers) {
		super(context, theme);
		this.mContext = context;
		this.fHandler = sHandler;
		this.user_id = userid;
		this.isAddNewMembers = isaddnewmembers;
		this.groupMembersString = groupMembers;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_member_dialog);

		mContentResolver = getContext().getContentResolver();
		for (int i = 0; i < 3; i++) {
		}
		// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();

		characterParser = CharacterParser.getInstance();
		sumChecked = 0;

		sumCheckedTV = (TextView) this.findViewById(R.id.sum_choosed);

		noMembers = (TextView) this
				.findViewById(R.id.contact_choose_member_no_data_show);

		ContactAddMemberButton = (Button) this
				.findViewById(R.id.contact_add_member_submit_button);
		// In add-new mode, message 1 goes out only when something is checked, and the shared count
		// is reset. Otherwise message 17 is sent and the count is kept. The dialog closes in every
		// case.
		ContactAddMemberButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAddNewMembers) {
					if (ContactGroupAddActivtiy.isCheckCount != 0) {
						fHandler.sendEmptyMessage(1);
						ContactGroupAddActivtiy.isCheckCount = 0;
					}
				} else {
					if (ContactGroupAddActivtiy.isCheckCount != 0) {
						fHandler.sendEmptyMessage(17);
					}
				}
				dismiss();
			}
		});
		exitChooseMemberDialogBT = (ImageButton) this
				.findViewById(R.id.exit_of_the_contact_choose_members_dialog);
		exitChooseMemberDialogBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing resets the shared count only in add-new mode; the static selection lists
				// are left as they are.
				if (isAddNewMembers)
					ContactGroupAddActivtiy.isCheckCount = 0;
				dismiss();
			}
		});

		sortListView = (ExpandableListView) this
				.findViewById(R.id.add_member_list);
		mListAdapter = new ContactMainListAdapter(mContext, mHandler);
		mListAdapter.setAct(true);
		sortListView.setAdapter(mListAdapter);
		// 点击效果
		sortListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Records flagged `isAdd` do not react, but the click is still consumed by
						// returning true.
						if (!mChildList.get(groupPosition).get(childPosition).isAdd) {

							recod = mChildList
									.get(groupPosition).get(childPosition);
							groupPosition = ContactMainListAdapter.groupNumber(mContext,
									mGroupList.get(groupPosition));
							// The toggle and the counter change happen first. A record with
							// neither `mobile_no` nor `login_name` is still counted, but nothing
							// is added to the lists.
							recod.isSelect = !recod.isSelect;
							if (recod.isSelect) {
								ContactGroupAddActivtiy.isCheckCount++;
								if (recod != null
										&& (recod.mobile_no != null || recod.login_name != null)) {
									if (isAddNewMembers) {
										// Group 2 is keyed by login_name, the other groups by
										// mobile_no. The group number is taken from the group
										// name, so a skipped empty group does not move it.
										if (groupPosition == 2) {
											ContactGroupMembersListActivity.UsersAvatar
													.add(recod.login_name);
										} else {
											ContactGroupMembersListActivity.UsersAvatar
													.add(recod.mobile_no);
										}
										if (groupPosition == 1) {
											// A parent's display name gets the mother suffix when
											// gender is "F", and the father suffix for any other
											// value, null included.
											if ("F".equals(recod.gender)) {
												ContactGroupMembersListActivity.UsersName
														.add(recod.nickname
																+ "妈妈");
											} else {
												ContactGroupMembersListActivity.UsersName
														.add(recod.nickname
																+ "爸爸");
											}
										} else {
											ContactGroupMembersListActivity.UsersName
													.add(recod.nickname);
										}
									} else {
										// In this mode the same identifier goes into both
										// `groupUsersLogin` and `groupUsersAvatar`.
										if (groupPosition == 2) {
											ContactGroupAddActivtiy.groupUsersLogin
													.add(recod.login_name);
											ContactGroupAddActivtiy.groupUsersAvatar
													.add(recod.login_name);
										} else {
											ContactGroupAddActivtiy.groupUsersLogin
													.add(recod.mobile_no);
											ContactGroupAddActivtiy.groupUsersAvatar
													.add(recod.mobile_no);
										}
										if (groupPosition == 1) {
											if ("F".equals(recod.gender)) {
												ContactGroupAddActivtiy.groupUsersName
														.add(recod.nickname
																+ "妈妈");
											} else {
												ContactGroupAddActivtiy.groupUsersName
														.add(recod.nickname
																+ "爸爸");
											}
										} else {
											ContactGroupAddActivtiy.groupUsersName
													.add(recod.nickname);
										}
									}
								}
							} else {
								ContactGroupAddActivtiy.isCheckCount--;
								// Removal runs under the same condition as adding, so a record
								// that has only a login_name is removed as well.
								if (recod != null
										&& (recod.mobile_no != null || recod.login_name != null)) {
									// parents were added with the mother/father suffix
									String removeName = recod.nickname;
									if (groupPosition == 1) {
										removeName = recod.nickname
												+ ("F".equals(recod.gender) ? "妈妈" : "爸爸");
									}
									if (isAddNewMembers) {
										if (groupPosition == 2) {
											ContactGroupMembersListActivity.UsersAvatar
													.remove(recod.login_name);
										} else {
											ContactGroupMembersListActivity.UsersAvatar
													.remove(recod.mobile_no);
										}
										// `List.remove(Object)` drops only the first equal entry,
										// so the suffixed name built above must match exactly what
										// was added.
										ContactGroupMembersListActivity.UsersName
												.remove(removeName);
									} else {
										if (groupPosition == 2) {
											ContactGroupAddActivtiy.groupUsersAvatar
													.remove(recod.login_name);
											ContactGroupAddActivtiy.groupUsersLogin
													.remove(recod.login_name);
										} else {
											ContactGroupAddActivtiy.groupUsersAvatar
													.remove(recod.mobile_no);
											ContactGroupAddActivtiy.groupUsersLogin
													.remove(recod.mobile_no);
										}
										ContactGroupAddActivtiy.groupUsersName
												.remove(removeName);
									}
								}
							}
							// The new count is posted as a string in message 2, which sets
							// `sumCheckedTV`. Notifying the adapter redraws the check marks.
							mHandler.obtainMessage(2,
									String.valueOf(ContactGroupAddActivtiy.isCheckCount)).sendToTarget();
							mListAdapter.notifyDataSetChanged();
						}

						return true;
					}
				});
		sortListView.isVerticalScrollBarEnabled();
		setContactAdapter();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Handles two messages: 1 is the server contact reply, 2 updates the checked-count label.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			// A server reply replaces whatever the local load built. Groups are added in the order
			// teacher, parent, student, each only when non-empty: with no parents the list has two
			// groups, teacher then student.
			case 1:
				ContactBean contactBean = (ContactBean) msg.obj;
				if (contactBean != null && contactBean.data != null) {
					clearCache();
					if (contactBean.data.clz_teachers != null
							&& contactBean.data.clz_teachers.size() > 0) {
						mGroupList
								.add(mContext
										.getResources()
										.getString(R.string.contact_group_teacher));
						mChildList.add(contactBean.data.clz_teachers);
					}
					if (contactBean.data.clz_parents != null
							&& contactBean.data.clz_parents.size() > 0) {
						mGroupList
								.add(mContext
										.getResources()
										.getString(R.string.contact_group_parent));
						mChildList.add(contactBean.data.clz_parents);
					}

					if (contactBean.data.clz_students != null
							&& contactBean.data.clz_students.size() > 0) {
						mGroupList
								.add(mContext
										.getResources()
										.getString(R.string.contact_group_student));
						mChildList.add(contactBean.data.clz_students);
					}

					mListAdapter.setGroupRecords(mGroupList, mChildList,groupMembersString);
					mListAdapter.notifyDataSetChanged();

				} else {
					// A null bean or null data leaves the current groups and only reveals the
					// no-members text.
					Log.i(TAG, "contact bean null");
					noMembers.setVisibility(android.view.View.VISIBLE);
				}

				break;
			case 2:
				membersCount = (String) msg.obj;
				sumCheckedTV.setText(membersCount);
				break;

			default:
				break;

			}
		}
	};

	private void clearCache() {

		mGroupList.clear();
		mChildList.clear();
	}

	// 联系人列表參加的adapter

	private void setContactAdapter() {
		// Limits the query to rows owned by `user_id` whose `valid` column is 'Y'.
		String selection = "self_jid" + " = '"
				+ user_id + "'" + " and " + "valid"
				+ " = " + "'" + "Y" + "'";

		Cursor c = ((SollarioApplication) ((Activity) mContext)
				.getApplication()).operationDBHelper.contactUtil.query(
				PROJECTION, selection, null, null);
		if (c != null) {
			// On an empty cursor `moveToFirst` leaves it after the last row, so the loop below
			// does not run.
			c.moveToFirst();
			int count = c.getCount();
			if (count == 0)
				lastUpDate = 0;
			ContactBean.ContactData.ContactRecord detial = null;
			clearCache();
			while (!c.isAfterLast()) {
				detial = new ContactBean.ContactData.ContactRecord();
				String jid = c.getString(c
						.getColumnIndex("jid"));
				String name = c
						.getString(c
								.getColumnIndex("name"));
				String nickName = c
						.getString(c
								.getColumnIndex("nick_name"));
				String gender = c.getString(c
						.getColumnIndex("gender"));
				long date = c.getLong(c
						.getColumnIndex("date"));
				int userRoll = c.getInt(c
						.getColumnIndex("user_role"));
				String valid = c.getString(c
						.getColumnIndex("valid"));
				// The jid column becomes `mobile_no` and name becomes `login_name`; these are the
				// identifiers the click handler copies into the selection lists.
				detial.mobile_no = jid;
				detial.login_name = name;
				detial.nickname = nickName;
				detial.gender = gender;
				detial.user_role = userRoll;
				detial.is_valid = valid;
				detial.lastUpdateDate = date;
				if (lastUpDate < date) {
					lastUpDate = date;
				}
				// role 3 is a teacher, 4 a parent; students are skipped
				if (userRoll == 3) {
					teachers.add(detial);
				} else if (userRoll == 4) {
					parents.add(detial);
				}
				c.moveToNext();
			}
			c.close();

			// The local load always produces exactly two groups, teacher then parent, even when
			// either list is empty.
			mGroupList
					.add(mContext.getResources().getString(
							R.string.contact_group_teacher));
			mGroupList.add(mContext.getResources().getString(
					R.string.contact_group_parent));
			mChildList.add(checkList(teachers));
			mChildList.add(checkList(parents));

		}

		mListAdapter.setGroupRecords(mGroupList, mChildList,groupMembersString);
		mListAdapter.notifyDataSetChanged();

		Log.d(TAG, "last update time:" + lastUpDate);
		// The value stays 0 when there were no local rows, or none with a positive date. The fetch
		// sends that 0 as its time string, and the reply returns as message 1.
		if (lastUpDate == 0) {
			ContactApi.getDialogContacts(getContext(), mHandler, user_id,
					String.valueOf(lastUpDate));
		}

	}

	/**
	 * Removes later records whose `mobile_no` equals an earlier one, keeping the first of each,
	 * and returns the same list. For mobiles [A, B, A, A], i=0 removes both later A's and leaves
	 * [A, B].
	 */
	private List<ContactBean.ContactData.ContactRecord> checkList(
			List<ContactBean.ContactData.ContactRecord> list) {
		for (int i = 0; i < list.size(); i++) {
			ContactBean.ContactData.ContactRecord info = list.get(i);
			for (int j = i + 1; j < list.size(); j++) {
				ContactBean.ContactData.ContactRecord in = list.get(j);
				if (info.mobile_no.equals(in.mobile_no)) {
					list.remove(in);
					// Stepping j back makes the record that slid into slot j get compared as well.
					j--;
				}
			}
		}
		return list;
	}

	/**
	 * 为ListView填充数据
	 */
	private List<ContactBean.ContactData.ContactRecord> filledData(
			List<ContactBean.ContactData.ContactRecord> data) {
		// Builds a new list holding the same records, each tagged with the upper-cased first
		// letter of its name's pinyin spelling. Any first character outside A–Z, such as a digit,
		// is tagged "#".
		List<ContactBean.ContactData.ContactRecord> mSortList = new ArrayList<ContactBean.ContactData.ContactRecord>();

		for (ContactBean.ContactData.ContactRecord sortModel : data) {
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(sortModel.name)
					.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

}
