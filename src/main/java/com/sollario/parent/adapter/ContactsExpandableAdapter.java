/*
 * Backs an expandable contact list whose groups are numeric role codes held in groupNames, with
 * contacts stored in a SparseArray keyed by those codes rather than by position. Both
 * setGroupNames and setChildren must be called before the list can show rows, and the counting
 * methods return 0 while either is missing. Group headers map codes 2, 3 and 4 to student, teacher
 * and parent titles. Child rows build a chat address, add a parent suffix for role 4, and load the
 * avatar from the shared memory cache or from a VCardTask whose callback checks the view tag.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.model.ContactDetial;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.List;

public class ContactsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Looked up by group code, not position: with groupNames [3, 2], position 0 reads
	 * children.get(3).
	 */
	private SparseArray<List<ContactDetial>> children;
	private List<Integer> groupNames;
	private Context context;
	private static final String tag = ContactsExpandableAdapter.class
			.getSimpleName();
	private ImageCache imageCache = ImageCache.getInstance();
	private Bitmap bitmap;
	/**
	 * A shared field overwritten on each child bind.
	 */
	private ContactDetial detial;
	private VCardTask vCardTask;

	public ContactsExpandableAdapter(Context context) {
		this.context = context;
	}

	public List<Integer> getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(List<Integer> groupNames) {
		this.groupNames = groupNames;
	}

	public SparseArray<List<ContactDetial>> getChildren() {
		return children;
	}

	public void setChildren(SparseArray<List<ContactDetial>> children) {
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groupNames != null ? groupNames.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// -1 marks missing groupNames. Every code in groupNames needs an entry in children,
		// because size() is called on whatever SparseArray.get returns.
		int group = groupNames != null ? groupNames.get(groupPosition) : -1;
		return group == -1 ? 0 : (children != null ? children.get(group).size()
				: 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames != null ? groupNames.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		int group = groupNames != null ? groupNames.get(groupPosition) : -1;
		// The same code lookup as getChildrenCount, returning null when either collection is
		// unset.
		return group != -1 ? (children != null ? children.get(group).get(
				childPosition) : null) : null;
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but without attaching applies the parent's layout params,
			// and the list adds the view itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_contacts_expandable_group_item, parent,
					false);
			holder = new GroupViewHolder();
			holder.groupArrow = (ImageView) convertView
					.findViewById(R.id.iv_group_icon);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.tv_group_title);
			holder.groupSize = (TextView) convertView
					.findViewById(R.id.tv_group_size);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// A code other than 2, 3 or 4 leaves whatever title text the recycled view already had.
		if (groupNames != null) {
			int group = groupNames.get(groupPosition);
			if (group == 2) {
				holder.groupName.setText(R.string.contact_group_student);
			} else if (group == 3) {
				holder.groupName.setText(R.string.contact_group_teacher);
			} else if (group == 4) {
				holder.groupName.setText(R.string.contact_group_parent);
			}
		}
		if (isExpanded) {
			holder.groupArrow
					.setBackgroundResource(R.drawable.friend_iconlist_pressed);
		} else {
			holder.groupArrow
					.setBackgroundResource(R.drawable.friend_iconlist_normal);
		}

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_contacts_expandable_children_item, null);
			holder = new ChildViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.nickName = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		if (children != null) {
			// This relies on groupNames being set whenever children is set.
			int group = groupNames.get(groupPosition);
			detial = children.get(group).get(childPosition);
			if (detial != null) {
				Log.i(tag, String.valueOf(detial.name));

				String jidString;
				if (detial.userRoll == 2) {
					jidString = detial.loginName + "@" + "chat.example";
				} else {
					jidString = detial.jid + "@" + "chat.example";
				}
				if (detial.userRoll == 4) {
					// Only "F" gets the 妈妈 suffix; any other gender string gets 爸爸.
					if (detial.gender.equals("F")) {
						holder.nickName.setText(detial.name + "妈妈");
					} else {
						holder.nickName.setText(detial.name + "爸爸");
					}
				} else {
					holder.nickName.setText(detial.name);
				}
				// On a cache miss a placeholder shows first, and the vCard task sets the avatar on
				// the captured holder when it finishes, if that row still shows the same contact.
				final String rowJid = jidString;
				// The tag is set before the cache lookup, so the callback can check that the
				// recycled view still shows this contact.
				holder.avatar.setTag(rowJid);
				bitmap = imageCache.getBitmapFromMemCache(XMPPHelper
						.splitJidAndServer(jidString));
				if (null != bitmap) {
					holder.avatar.setImageBitmap(bitmap);
				} else {
					holder.avatar
							.setImageResource(R.drawable.ic_contact_user_avatar);
					// A new task starts on every bind that misses the cache, so the same contact
					// may be requested more than once.
					vCardTask = new VCardTask(context, jidString);
					vCardTask.execute(new String[] { jidString });
					final ChildViewHolder holder2 = holder;
					vCardTask.setVCardCallback(new VCardTask.VCardCallback() {
						@Override
						public void onFinish(Bitmap bitmap) {
							// Stale results are dropped when the view has been rebound to a
							// different address.
							if (rowJid.equals(holder2.avatar.getTag())) {
								holder2.avatar.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}

		return convertView;
	}

	private static class GroupViewHolder {
		ImageView groupArrow;
		TextView groupName, groupSize;
	}

	private static class ChildViewHolder {
		ImageView avatar;
		TextView nickName;
	}

}
