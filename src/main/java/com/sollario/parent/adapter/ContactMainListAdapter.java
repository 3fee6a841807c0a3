/*
 * Backs an expandable contact list in which each group title in groupRecords pairs with the child
 * list at the same index in childRecords, and both are set through setGroupRecords before the list
 * is shown. For each child row, getChildView picks the group rule from the title with groupNumber,
 * builds a chat address from login_name or mobile_no, and sets the name. The avatar comes from the
 * shared memory cache, or else a VCardTask fills it in later if the row still carries the same
 * address. After setAct(true), rows show selection checkboxes. If the three-argument
 * setGroupRecords supplied a member string, contacts already in it get a label instead of a
 * checkbox and are flagged isAdd.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.model.ContactBean;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表adapter
 */
public class ContactMainListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = ContactMainListAdapter.class.getSimpleName();
	private Context mContext;
	private Handler mHandler;
	// 是否为通讯录的联系人界面
	private boolean isContactGroupAct;
	/**
	 * Group titles, where index i pairs with childRecords.get(i); getChildView passes each title
	 * to groupNumber to choose the address and name rules.
	 */
	public List<String> groupRecords = new ArrayList<String>();
	public List<List<ContactBean.ContactData.ContactRecord>> childRecords = new ArrayList<List<ContactBean.ContactData.ContactRecord>>(); 
	/**
	 * Reassigned on every getChildView call, so it only holds the row most recently bound.
	 */
	private ContactBean.ContactData.ContactRecord childRecord;
	private View tempView;
	//保存复选框被选中状态
	private boolean array[][];
	/**
	 * Stays null unless the three-argument setGroupRecords is called; getChildView treats null as
	 * new-group mode and otherwise checks membership with a substring search.
	 */
	private StringBuffer groupMembersString;//群组里面的联系人
	/**
	 * Overwritten for each row, so getChildView copies it into a final local before the avatar
	 * callback captures it.
	 */
	private String jidString;
	private String userIdString;
	private Bitmap bitmap;
	private ImageCache imageCache = ImageCache.getInstance();
	private VCardTask vCardTask;
	private View.OnClickListener onclickListener;
	
	public ContactMainListAdapter(Context context, Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	
	public List<String> getGroupRecords(){
		return groupRecords;
	}
	
	/**
	 * The flag is read only while child rows are built, so it affects views bound after the call.
	 */
	public void setAct(boolean isAct){
		isContactGroupAct = isAct;
	}
	
	public void setGroupRecords(List<String> groupRecords, List<List<ContactBean.ContactData.ContactRecord>> childRecords){
		if (groupRecords != null) {
			this.groupRecords = groupRecords;
			this.childRecords = childRecords;
			// Allocates one row of flags per group, sized to its child list. childRecords needs at least as many lists
			// as groupRecords, since the loop reads childRecords.get(i) for each group. A null
			// groupRecords leaves all state unchanged.
			array = new boolean[groupRecords.size()][];
			for (int i = 0; i < groupRecords.size(); i++) {
				array[i] = new boolean[childRecords.get(i).size()];
				for (int j = 0; j < childRecords.get(i).size(); j++) {
					array[i][j] = false;
				}
			}
		}
	}
	
	/**
	 * Same allocation as the two-argument overload, but it also stores groupMembers, which
	 * switches checkbox rows into member mode; a null groupRecords leaves the member string
	 * unchanged as well.
	 */
	public void setGroupRecords(List<String> groupRecords, List<List<ContactBean.ContactData.ContactRecord>> childRecords, StringBuffer groupMembers){
		if (groupRecords != null) {
			this.groupRecords = groupRecords;
			this.childRecords = childRecords;
			this.groupMembersString = groupMembers;
			array = new boolean[groupRecords.size()][];
			for (int i = 0; i < groupRecords.size(); i++) {
				array[i] = new boolean[childRecords.get(i).size()];
				for (int j = 0; j < childRecords.get(i).size(); j++) {
					array[i][j] = false;
				}
			}
		}
	}
	
	public List<List<ContactBean.ContactData.ContactRecord>> getChildRecords(){
		return childRecords;
	}
	
	/*自定义viewHolder*/
	class GroupViewHolder {
		ImageView groupIcon;
		TextView groupTitle;
		TextView groupDate;
		Spinner groupModify;
	}
	/*自定义viewHolder*/
	class ChildViewHolder {
		TextView linkMan;
		ImageView childIcon;
		TextView childName;
		CheckBox checkUser;
	}
	/*返回子项至选中的数据*/
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childRecords.get(groupPosition).get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids follow the position, in line with hasStableIds returning false.
		return childPosition;
	}
	
	/**
	 * The group number of a group name: 0 teachers, 1 parents, 2 students. It is taken from the
	 * name, so a skipped empty group does not move the groups after it.
	 */
	public static int groupNumber(Context context, String groupName) {
		// Only exact matches count: a teacher title matches neither string and gives 0, and so
		// does any unrecognised title.
		return groupName.equals(context.getString(R.string.contact_group_student)) ? 2
				: groupName.equals(context.getString(R.string.contact_group_parent)) ? 1 : 0;
	}

	/*组合子视图，方法会被调用次数与子项数量一致*/
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		childRecord = childRecords.get(groupPosition).get(childPosition);
		int group = groupNumber(mContext, groupRecords.get(groupPosition));
		if (group == 2) {
			jidString = childRecord.login_name + "@" + "chat.example";
		} else {
			jidString = childRecord.mobile_no + "@" + "chat.example";
		}		
		// Recycled rows reuse their holder from the tag, so every visible field below is set again
		// on each bind.
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_main_child, null);
			holder.childIcon = (ImageView) convertView.findViewById(R.id.btn_child_icon);
			holder.childName = (TextView) convertView.findViewById(R.id.tv_child_title);
			holder.checkUser = (CheckBox) convertView.findViewById(R.id.contact_add_member_check_box);
			holder.linkMan = (TextView) convertView.findViewById(R.id.is_linkman);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// In group 1 the nickname gets a father or mother suffix from gender. Any gender other
		// than "M" or "F" shows the plain nickname.
		if (group == 1) {
			if ("M".equals(childRecord.gender)) {
				holder.childName.setText(childRecord.nickname + "爸爸");
			} else if ("F".equals(childRecord.gender)) {
				holder.childName.setText(childRecord.nickname + "妈妈");
			} else {
				holder.childName.setText(childRecord.nickname);
			}
		} else {
			holder.childName.setText(childRecord.nickname);
		}
		//获取头像
		bitmap = imageCache.getBitmapFromMemCache(XMPPHelper.splitJidAndServer(jidString));
		// The tag is set before any async load so that a later callback can tell whether this view
		// has since been rebound to another contact.
		holder.childIcon.setTag(jidString);
		if (null != bitmap) {
			holder.childIcon.setImageBitmap(bitmap);
		} else {
			holder.childIcon.setImageResource(R.drawable.ic_contact_user_avatar);
			// Each bind of an uncached row starts a fresh task, so scrolling back to an uncached
			// contact requests its vCard again.
			vCardTask = new VCardTask(mContext, jidString);
			vCardTask.execute(new String[]{jidString});
			// Anonymous classes can capture only final locals, and the jidString field changes
			// with the next bind, so its value is frozen here.
			final ChildViewHolder holder2 = holder;
			final String jid = jidString;
			vCardTask.setVCardCallback(new VCardTask.VCardCallback() {
				
				@Override
				public void onFinish(Bitmap bitmap) {
					// Compares against the current tag, so a view recycled for a different contact
					// keeps its newer image.
					if (jid.equals(holder2.childIcon.getTag())) {
						holder2.childIcon.setImageBitmap(bitmap);
					}
				}
			});
		}
		// When the flag is false, neither the checkbox nor the label visibility is touched here.
		if (isContactGroupAct) {// 是否为通讯录的联系人界面
			// 显示复选框
			if (groupMembersString == null) {// 新建群组
				holder.checkUser.setVisibility(View.VISIBLE);
				holder.checkUser.setChecked(childRecord.isSelect);
			} else {// 群组成员
				if (group == 2) {
					// A missing login name is treated like an existing member, so the row shows
					// the label and cannot be picked.
					if (childRecord.login_name == null) {
						childRecord.isAdd = true;
						holder.linkMan.setVisibility(View.VISIBLE);
						holder.checkUser.setVisibility(View.GONE);
					} else if (groupMembersString.indexOf(childRecord.login_name) == -1){
						holder.linkMan.setVisibility(View.GONE);	
						holder.checkUser.setVisibility(View.VISIBLE);
						holder.checkUser.setChecked(childRecord.isSelect);
					} else {
						childRecord.isAdd = true;
						holder.linkMan.setVisibility(View.VISIBLE);
						holder.checkUser.setVisibility(View.GONE);
					}
				} else {
					if (childRecord.mobile_no == null) {
						childRecord.isAdd = true;
						holder.linkMan.setVisibility(View.VISIBLE);
						holder.checkUser.setVisibility(View.GONE);
					}else if (groupMembersString.indexOf(childRecord.mobile_no) == -1) {
						holder.linkMan.setVisibility(View.GONE);	
						holder.checkUser.setVisibility(View.VISIBLE);
						holder.checkUser.setChecked(childRecord.isSelect);
					} else {
						childRecord.isAdd = true;
						holder.linkMan.setVisibility(View.VISIBLE);
						holder.checkUser.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return convertView;
	}
	/*获取当前组下子项目数量*/
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children.
		return childRecords.get(groupPosition) != null ? childRecords.get(groupPosition).size() : 0;
	}
	/*返回至选中的父项*/
	@Override
	public Object getGroup(int groupPosition) {
		return groupRecords.get(groupPosition);
	}
	/*返回父项的总数*/
	@Override
	public int getGroupCount() {
		return groupRecords.size();
	}
	/*获取组id*/
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	//组合成功显示视图，一个分组显示一次
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final String groupTitle = groupRecords.get(groupPosition);
		GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_main_header, null);
			groupHolder.groupIcon = (ImageView) convertView.findViewById(R.id.btn_group_icon);
			groupHolder.groupTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			groupHolder.groupDate = (TextView) convertView.findViewById(R.id.tv_group_date);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		groupHolder.groupTitle.setText(groupTitle);
		// The header shows the child count as text, e.g. "3" for three contacts.
		groupHolder.groupDate.setText("" + childRecords.get(groupPosition).size());
		
		// The arrow background reflects whether the group is expanded.
		if (isExpanded) {
			groupHolder.groupIcon.setBackgroundResource(R.drawable.friend_iconlist_pressed);
		} else {
			groupHolder.groupIcon.setBackgroundResource(R.drawable.friend_iconlist_normal);
		}
		return convertView;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Returns false even when there are no groups.
		return false;
	}

}
