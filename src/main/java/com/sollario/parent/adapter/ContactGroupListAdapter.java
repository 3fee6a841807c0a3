package com.sollario.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.parent.ContactGroupActivtiy;
import com.sollario.parent.ContactGroupMembersListActivity;
import com.sollario.parent.R;
import com.sollario.parent.model.ContactGroupBean;
import com.sollario.parent.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Group rows of the class-group or discussion-group list: icon, name, member count and creation
 * date, and a details button that opens the group's member screen. A tap on the row itself is
 * the list owner's (it opens the group chat). Groups have no child rows.
 */
public class ContactGroupListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ContactGroupActivtiy mActivity;
	private List<ContactGroupBean.ContactGroupData.ContactGroupRecord> mGroupRecords =
			new ArrayList<ContactGroupBean.ContactGroupData.ContactGroupRecord>();
	/**
	 * 1 class groups, 2 discussion groups.
	 */
	private int mGroupType;

	public ContactGroupListAdapter(Context context, Handler handler, ContactGroupActivtiy activity) {
		mContext = context;
		mActivity = activity;
	}

	/**
	 * Keeps the list as given. Class groups come with their names cut to the class id (the part
	 * after "clz-"). Call notifyDataSetChanged afterwards.
	 */
	public void setGroupRecords(List<ContactGroupBean.ContactGroupData.ContactGroupRecord> groupRecords, int groupType) {
		mGroupRecords = groupRecords;
		mGroupType = groupType;
	}

	@Override
	public int getGroupCount() {
		return mGroupRecords == null ? 0 : mGroupRecords.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupRecords.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_group_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.contact_group_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.contact_group_item_name);
			holder.info = (TextView) convertView.findViewById(R.id.contact_group_item_info);
			holder.detail = (Button) convertView.findViewById(R.id.contact_group_item_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactGroupBean.ContactGroupData.ContactGroupRecord record = mGroupRecords.get(groupPosition);
		holder.icon.setImageResource(mGroupType == 1 ? R.drawable.ic_group_class : R.drawable.ic_group_disscuss);
		holder.name.setText(record.name);
		String info = mContext.getString(R.string.adapter_contact_group_item_members,
				record.mem_cnt != null ? record.mem_cnt : "0");
		if (record.create_date > 0) {
			info += "  " + TimeUtils.getDateFromLong("yyyy-MM-dd", record.create_date);
		}
		holder.info.setText(info);
		holder.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the member screen takes the room name without domain; class rooms are "clz-<class id>"
				String room = mGroupType == 1 ? "clz-" + record.name : record.name;
				mActivity.roomId = room;
				Intent intent = new Intent(mActivity, ContactGroupMembersListActivity.class);
				intent.putExtra("room_id", room);
				intent.putExtra("type", String.valueOf(mGroupType));
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// groups have no child rows, so this is never asked for
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		Button detail;
	}
}
