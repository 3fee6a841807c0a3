/*
 * Groups teacher homework or question records into year-month sections for an expandable list.
 * setTeacherHomeworkRecords stores the records and the mode flag, clears both lists and rebuilds
 * them in initData. initData first collects the distinct year-month keys in first-seen order, then
 * builds one child list per key with the matching records in input order. The child lists stay
 * aligned with the keys: itemList.get(i) holds the children of groupList.get(i). Child rows pick
 * which date, image and count to show from isHomeWork; group rows show the key and an expand
 * indicator.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.TeacherHomeworkAndQuestionBean.TeacherHomeworkData.TeacherHomeworkRecord;
import com.sollario.parent.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class IdeasExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private List<TeacherHomeworkRecord> teacherHomeworkRecords;
	private List<String> groupList = null;
	private List<List<TeacherHomeworkRecord>> itemList = null;
	/**
	 * Chooses both the grouping fields and the child row contents; it is false until
	 * setTeacherHomeworkRecords sets it.
	 */
	private boolean isHomeWork;

	public IdeasExpandableListAdapter(Context context) {
		mContext = context;
		// Thumbnails are cached on disc but not in memory, and are decoded as ARGB_8888 (4 bytes
		// per pixel).
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		groupList = new ArrayList<String>();
		itemList = new ArrayList<List<TeacherHomeworkRecord>>();
		// The records are still null at this point, so initData adds nothing and the adapter
		// starts with zero groups.
		initData(isHomeWork);
	}

	/**
	 * 设置作业或提问记录列表
	 * 
	 * @param teacherHomeworkRecords
	 * @param isHomeWork
	 */
	public void setTeacherHomeworkRecords(
			List<TeacherHomeworkRecord> teacherHomeworkRecords,
			boolean isHomeWork) {
		// Groups are computed once here, so later changes to the passed list are not reflected
		// until this method is called again.
		this.teacherHomeworkRecords = teacherHomeworkRecords;
		this.isHomeWork = isHomeWork;
		// Both lists must be cleared together. Otherwise itemList would gain a second set of child
		// lists while groupList kept its old keys, and the indexes would stop matching.
		groupList.clear();
		itemList.clear();
		initData(isHomeWork);
	}

	/**
	 * 按年月将记录分组
	 * 
	 * @param isHomeWork
	 */
	private void initData(boolean isHomeWork) {
		if (teacherHomeworkRecords != null) {
			for (int i = 0; i < teacherHomeworkRecords.size(); i++) {
				// The key joins the year and month fields with year and month markers. Records
				// with equal year and month values produce equal strings and fall into the same
				// group.
				String key = "";
				if (isHomeWork) {
					key = teacherHomeworkRecords.get(i).homework_by_year + "年"
							+ teacherHomeworkRecords.get(i).homework_by_month
							+ "月";
				} else {
					key = teacherHomeworkRecords.get(i).question_by_year + "年"
							+ teacherHomeworkRecords.get(i).question_by_month
							+ "月";
				}
				// Keeps only the first occurrence of each key, so groups appear in the order first
				// seen in the records, not sorted.
				if (!groupList.contains(key)) {
					groupList.add(key);
				}
			}
			// Second pass, cost groups × records. Example: three records in one year with months
			// 3, 4, 3 give two groups, with children [r0, r2] and [r1].
			for (int i = 0; i < groupList.size(); i++) {
				List<TeacherHomeworkRecord> chilList = new ArrayList<TeacherHomeworkRecord>();
				for (int j = 0; j < teacherHomeworkRecords.size(); j++) {
					String indexKey = "";
					if (isHomeWork) {
						indexKey = teacherHomeworkRecords.get(j).homework_by_year
								+ "年"
								+ teacherHomeworkRecords.get(j).homework_by_month
								+ "月";
					} else {
						indexKey = teacherHomeworkRecords.get(j).question_by_year
								+ "年"
								+ teacherHomeworkRecords.get(j).question_by_month
								+ "月";
					}
					if (groupList.get(i).equals(indexKey)) {
						chilList.add(teacherHomeworkRecords.get(j));
					}
				}
				// One child list is added per group, in group order, which keeps the index
				// alignment that getChild and getChildrenCount rely on.
				itemList.add(chilList);
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is just its position within the group; hasStableIds returns false, so the
		// list does not treat ids as lasting.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		TeacherHomeworkRecord thRecord = itemList.get(groupPosition).get(
				childPosition);
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.teacher_plugin_list_item, null);
			childViewHolder.mRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.plugin_list_item_layout);
			childViewHolder.plugin_img = (ImageView) convertView
					.findViewById(R.id.plugin_img);
			childViewHolder.plugin_title = (TextView) convertView
					.findViewById(R.id.plugin_title);
			childViewHolder.plugin_time_label = (TextView) convertView
					.findViewById(R.id.plugin_time_label);
			childViewHolder.plugin_time = (TextView) convertView
					.findViewById(R.id.plugin_time);
			childViewHolder.plugin_answers_number = (TextView) convertView
					.findViewById(R.id.plugin_answers_number);
			childViewHolder.plugin_new_count = (TextView) convertView
					.findViewById(R.id.plugin_new_count);
			childViewHolder.plugin_update_time_label = (TextView) convertView
					.findViewById(R.id.plugin_update_time_label);
			childViewHolder.plugin_update_count = (TextView) convertView
					.findViewById(R.id.plugin_update_count);
			childViewHolder.plugin_update_time = (TextView) convertView
					.findViewById(R.id.plugin_update_time);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The background and every view's visibility are reset on each bind, so recycled rows look
		// the same whatever they showed before; the new-count and update views are always hidden.
		childViewHolder.mRelativeLayout
				.setBackgroundColor(Color.parseColor("#F48C64"));
		childViewHolder.plugin_img.setVisibility(View.VISIBLE);
		childViewHolder.plugin_title.setVisibility(View.VISIBLE);
		childViewHolder.plugin_time_label.setVisibility(View.VISIBLE);
		childViewHolder.plugin_time.setVisibility(View.VISIBLE);
		childViewHolder.plugin_answers_number.setVisibility(View.VISIBLE);
		childViewHolder.plugin_new_count.setVisibility(View.INVISIBLE);
		childViewHolder.plugin_update_time_label.setVisibility(View.INVISIBLE);
		childViewHolder.plugin_update_count.setVisibility(View.INVISIBLE);
		childViewHolder.plugin_update_time.setVisibility(View.INVISIBLE);

		childViewHolder.plugin_title.setText(thRecord.name);
		// In homework mode the row shows end_date, snapshot_url and submitted/total. In question
		// mode it shows create_date, question_snapshot_url and the answer count.
		if (isHomeWork) {
			childViewHolder.plugin_time.setText(TimeUtils.getDateFromLong(
					"yyyy/MM/dd", thRecord.end_date));
			if (thRecord.snapshot_url != null
					|| thRecord.snapshot_url != "") {
				mImageLoader.displayImage(thRecord.snapshot_url,
						childViewHolder.plugin_img, options);
			}
			// For example, 5 submissions out of 12 homework entries show as "5/12".
			childViewHolder.plugin_answers_number
					.setText(thRecord.submit_homework_count + "/"
							+ thRecord.homework_count);
		} else {
			childViewHolder.plugin_time.setText(TimeUtils.getDateFromLong(
					"yyyy/MM/dd", thRecord.create_date));
			if (thRecord.snapshot_url != null
					|| thRecord.snapshot_url != "") {
				mImageLoader.displayImage(thRecord.question_snapshot_url,
						childViewHolder.plugin_img, options);
			}
			childViewHolder.plugin_answers_number
					.setText(String.valueOf(thRecord.question_answer_count));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the child list at the same index as the group key.
		return itemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.homework_or_question_item, null);
			viewHolder.homework_date_group = (TextView) convertView
					.findViewById(R.id.homework_date_group);
			viewHolder.group_indicator = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The indicator drawable is chosen on every bind because isExpanded changes as the user
		// opens and closes groups.
		if (isExpanded) {
			viewHolder.group_indicator
					.setImageResource(R.drawable.homework_iconlist_pressed);
		}
		else {
			viewHolder.group_indicator
					.setImageResource(R.drawable.homework_iconlist_normal);
		}
		viewHolder.homework_date_group.setText(groupList
				.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, whatever getGroupCount returns.
		return false;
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
		// Every child row can be selected.
		return true;
	}

	/**
	 * Caches a child row's views so that recycled rows skip findViewById.
	 */
	class ChildViewHolder {
		RelativeLayout mRelativeLayout;
		ImageView plugin_img;
		TextView plugin_time;
		TextView plugin_title;
		TextView plugin_time_label;
		TextView plugin_answers_number;
		TextView plugin_new_count;
		TextView plugin_update_time_label;
		TextView plugin_update_count;
		TextView plugin_update_time;
	}

	class ViewHolder {
		TextView homework_date_group;
		ImageView group_indicator;
	}
}
