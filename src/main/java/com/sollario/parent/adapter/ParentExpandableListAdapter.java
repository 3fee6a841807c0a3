/*
 * Groups a flat list of records by their year and month fields and shows them as an expandable
 * list: one header per distinct year-month key, with the matching records as its children.
 * setTeacherHomeworkRecords replaces the source list, clears the group and child lists and
 * rebuilds both through initData. As a result, itemList.get(j) always holds the children of
 * groupList.get(j). Two record types are accepted, homework entries and question entries, and each
 * child row branches on the runtime type to fill the same item layout. Snapshot images load
 * through Universal Image Loader with disk caching only.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.sollario.parent.model.HomeworkTroubleBean;
import com.sollario.parent.model.TeacherHomeworkBean;
import com.sollario.parent.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentExpandableListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = ParentExpandableListAdapter.class.getSimpleName();
	
	/**
	 * Holder for a group header row: the year-month label and the expand arrow.
	 */
	class ViewHolder{
	    TextView homework_date_group;
	    ImageView expandImg;
	}
	
	/**
	 * Holder for the child item layout. It holds every field, including those only switched
	 * visible or invisible.
	 */
	class ChildViewHolder{
	    RelativeLayout mRelativeLayout;
	    ImageView plugin_img;
        TextView plugin_title;
        TextView plugin_time_label;
        TextView plugin_time;
        TextView plugin_answers_number;
        TextView plugin_new_count;
        TextView plugin_update_time_label;
        TextView plugin_update_count;
        TextView plugin_update_time;
	}
	
	//上下文内容
	private Context mContext = null;
	
	/**
	 * Shared ImageLoader singleton; the display options are built in the constructor.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
	
	//组列表
	private List<String> groupList = null;
	
	//每组子条目列表
	private List<List<?>> itemList = null;
	
	/**
	 * Resolved once in the constructor and reused for every answers-count span.
	 */
	private int redColor;
	
	/**
	 * Source records as given, possibly mixing TeacherHomeworkData and TroublesBean items; null
	 * yields no groups.
	 */
	private List<?> teacherHomeworkRecords;
	
	public ParentExpandableListAdapter(Context context) {
		super();
		//上下文赋值
		mContext = context;
		
		// Images are not kept in memory, are cached on disk, and are decoded as ARGB_8888.
		options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		//组条目list
		groupList = new ArrayList<String>();
		//组条目所含的子list
		itemList = new ArrayList<List<?>>();
		// teacherHomeworkRecords is still null at this point, so this adds nothing; the grouping
		// happens in setTeacherHomeworkRecords.
		initData();
		
		redColor = context.getResources().getColor(R.color.color_red);
	}
	
	public void setTeacherHomeworkRecords(List<?> teacherHomeworkRecords) {
		this.teacherHomeworkRecords = teacherHomeworkRecords;
		// initData only appends. Skipping these clears would keep stale groups and let itemList
		// grow past groupList.
		groupList.clear();
		itemList.clear();
		initData();
	}
	
	
	/**
	 * Works in two passes. The first collects distinct year-month keys in order of first
	 * appearance; the second scans every record again for each key and collects the matches. For
	 * example, records keyed A, B, A give groups [A, B] and children [[r0, r2], [r1]].
	 */
	private void initData() {
		
		if(teacherHomeworkRecords != null) {
			// 按年月分组
			for(int i=0; i< teacherHomeworkRecords.size(); i++) {
				Object ob = teacherHomeworkRecords.get(i);
				// An object of any other type keeps the empty key, so all such objects fall into
				// one group headed by an empty string.
				String getDate = "";
	            if (ob instanceof TeacherHomeworkBean.TeacherHomeworkData) {
	                TeacherHomeworkBean.TeacherHomeworkData recode = (TeacherHomeworkBean.TeacherHomeworkData) ob;
	                getDate = recode.homework_by_year + "年" + recode.homework_by_month + "月";
	            } else if(ob instanceof HomeworkTroubleBean.Troubles.TroublesBean) {
	                HomeworkTroubleBean.Troubles.TroublesBean recode = (HomeworkTroubleBean.Troubles.TroublesBean) ob;
	                getDate = recode.question_by_year + "年" + recode.question_by_month + "月";
	            }
				// Header order therefore follows the order in which the records first appear, not
				// sorted order.
				boolean getGroupExist = groupList.contains(getDate);
				if (!getGroupExist) {
					groupList.add(getDate);
				}
			}
			
			for(int j=0; j<groupList.size(); j++) {
				//每组的子对象列表
			    List<Object> childlist = new ArrayList<Object>();
				for (int i=0; i< teacherHomeworkRecords.size(); i++) {
                    String getDate = "";
                    Object ob = teacherHomeworkRecords.get(i);
                    
                    if(ob instanceof TeacherHomeworkBean.TeacherHomeworkData) {
                        TeacherHomeworkBean.TeacherHomeworkData recode = (TeacherHomeworkBean.TeacherHomeworkData) ob;
                        getDate = recode.homework_by_year + "年" + recode.homework_by_month + "月";
                    } else if(ob instanceof HomeworkTroubleBean.Troubles.TroublesBean) {
                        HomeworkTroubleBean.Troubles.TroublesBean recode = (HomeworkTroubleBean.Troubles.TroublesBean) ob;
                        getDate = recode.question_by_year + "年" + recode.question_by_month + "月";
                    }
					// Both passes must build the key the same way; otherwise a record would match
					// no group and vanish.
					if(groupList.get(j).equals(getDate)) {
						childlist.add(ob);
					}
					
				}
				// Lists are appended in group order, which keeps the index of each child list
				// equal to its header's index in groupList.
				itemList.add(childlist);
				
			}
			
		
		}
	}
	
    //这个地方的用法和BaseAdapter中getView一样，提高效率，如果是同样视图就快速复用，提升效率
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup teacher) {
	    // The record is read straight from itemList using the group and child indexes.
	    Object thRecord = itemList.get(groupPosition).get(childPosition);
		ChildViewHolder vh;
		if (convertView == null) {
		    vh = new ChildViewHolder();
		    convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_plugin_list_item, null);
		    vh.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.plugin_list_item_layout);
		    vh.plugin_img = (ImageView) convertView.findViewById(R.id.plugin_img);
		    vh.plugin_title = (TextView) convertView.findViewById(R.id.plugin_title);
		    vh.plugin_time_label = (TextView) convertView.findViewById(R.id.plugin_time_label);
		    vh.plugin_time = (TextView) convertView.findViewById(R.id.plugin_time);
		    vh.plugin_answers_number = (TextView) convertView.findViewById(R.id.plugin_answers_number);
		    vh.plugin_new_count = (TextView) convertView.findViewById(R.id.plugin_new_count);
		    vh.plugin_update_time_label = (TextView) convertView.findViewById(R.id.plugin_update_time_label);
		    vh.plugin_update_count = (TextView) convertView.findViewById(R.id.plugin_update_count);
		    vh.plugin_update_time = (TextView) convertView.findViewById(R.id.plugin_update_time);
			convertView.setTag(vh);
		} else {
			vh = (ChildViewHolder) convertView.getTag();
		}
		// A recycled row may have shown either record type, so every field's visibility is reset
		// before binding. The new-count and update fields stay invisible but keep their layout
		// space for both types.
		vh.plugin_img.setVisibility(View.VISIBLE);
    	vh.plugin_title.setVisibility(View.VISIBLE);
    	vh.plugin_time_label.setVisibility(View.VISIBLE);
    	vh.plugin_time.setVisibility(View.VISIBLE);
    	vh.plugin_answers_number.setVisibility(View.VISIBLE);
    	vh.plugin_new_count.setVisibility(View.INVISIBLE);
    	vh.plugin_update_time_label.setVisibility(View.INVISIBLE);
    	vh.plugin_update_count.setVisibility(View.INVISIBLE);
    	vh.plugin_update_time.setVisibility(View.INVISIBLE);
    	
		Log.d(TAG, "thRecord--"+thRecord);
		if(thRecord instanceof TeacherHomeworkBean.TeacherHomeworkData) {
			TeacherHomeworkBean.TeacherHomeworkData teacherRec = (TeacherHomeworkBean.TeacherHomeworkData) thRecord;
		    Log.d(TAG, "plugin_title--"+vh.plugin_title);
			vh.plugin_title.setText(teacherRec.name);
	        // Homework rows show end_date as a date without time.
	        vh.plugin_time.setText(TimeUtils.getDateFromLong("yyyy/MM/dd", teacherRec.end_date));
	        if (teacherRec.snapshot_url!=null||teacherRec.snapshot_url!="") {
	        	mImageLoader.displayImage(teacherRec.snapshot_url, vh.plugin_img, options);
            }
	        
	        // Shows "submitted/total". The red span covers the submitted count, so with "12/30" the
	        // "12" is red.
	        SpannableString spannableString=new SpannableString(teacherRec.submit_homework_count+"/"+teacherRec.homework_count);   
	        // The span ends at the character length of the submitted count; for 12 that is 2, so
	        // the span stops before the slash.
	        spannableString.setSpan(new ForegroundColorSpan(redColor), 0, String.valueOf(teacherRec.submit_homework_count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
	        vh.plugin_answers_number.setText(spannableString);
		} else if(thRecord instanceof HomeworkTroubleBean.Troubles.TroublesBean) {
		    HomeworkTroubleBean.Troubles.TroublesBean trouble = (HomeworkTroubleBean.Troubles.TroublesBean) thRecord;
            vh.plugin_title.setText(trouble.name);
            // Question rows show create_date in the same time slot, with the same date-only
            // pattern.
            vh.plugin_time.setText(TimeUtils.getDateFromLong("yyyy/MM/dd", trouble.create_date));
            if (trouble.question_snapshot_url!=null||trouble.question_snapshot_url!="") {
                mImageLoader.displayImage(trouble.question_snapshot_url, vh.plugin_img, options);
            }
            // Question rows reuse the answers field for full_name and question_answer_count joined
            // by a slash, without a colour span. setText replaces any span text left by a recycled
            // homework row.
            vh.plugin_answers_number.setText(trouble.full_name+"/"+trouble.question_answer_count);
		    
		}
		return convertView;
	}

	//该groupPosition组的子条目数量
	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition must be below getGroupCount, since itemList is index-aligned with
		// groupList.
		return itemList.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which matches hasStableIds returning false.
		return childPosition;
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
			View convertView, ViewGroup teacher) {
		ViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.homework_or_question, null);
			groupHolder.homework_date_group = (TextView) convertView.findViewById(R.id.homework_date_group);
		    groupHolder.expandImg = (ImageView) convertView.findViewById(R.id.display_btn);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (ViewHolder) convertView.getTag();
		}
		// The header text is the year-month key itself.
		groupHolder.homework_date_group.setText(groupList.get(groupPosition));
		Log.d(TAG, "isExpanded--"+isExpanded);
        // Both branches keep the arrow visible; only the drawable changes, with the pressed image
        // while expanded.
        if (isExpanded) {
        	groupHolder.expandImg.setVisibility(View.VISIBLE);
        	groupHolder.expandImg.setImageResource(R.drawable.ic_expand_pressed);
		} else {
        	groupHolder.expandImg.setVisibility(View.VISIBLE);
        	groupHolder.expandImg.setImageResource(R.drawable.ic_expand_normal);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are positions that shift whenever the data is rebuilt, so they are not reported as
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override  
	public boolean areAllItemsEnabled() {  
	    return false;  
	}  
    
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}
}
