/*
 * Binds homework records to list rows: the teacher's avatar (taken from the memory cache, or
 * loaded by a VCardTask on a miss), name, title, due date and release time. When the adapter is
 * built with isAnswer true, each row also shows the student's answer section with a nested grid of
 * media thumbnails. Tapping a thumbnail builds an Intent from that media item's file type and
 * starts it from mContext. setList must be called before rows exist, because getCount reports 0
 * while the list is null. All rows' click listeners share the imgUrlString list, which is refilled
 * on each tap.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.ImagePagerActivity;
import com.sollario.parent.R;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean.ChildrenHomeworkAnswerData.ChildrenHomeworkAnswerRecords;
import com.sollario.parent.model.ChildrenHomeworkAnswerBean.ChildrenHomeworkAnswerData.ChildrenHomeworkAnswerRecords.ChildrenHomeworkAnswer.ChildrenHomeworkAnswerMediaList;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to create avatar tasks and nested grid adapters, and to start the
     * viewer activities.
     */
    private Context mContext;
    /**
     * Set only in the constructor, so every row of one adapter either shows or hides the student
     * answer section.
     */
    private boolean isAnswer = false;
    /**
     * Holds the caller's list by reference, so the caller's later changes to it appear the next
     * time rows are bound.
     */
    private List<ChildrenHomeworkAnswerRecords> list;
    private ImageCache imageCache = ImageCache.getInstance();
    private ImageLoader imageLoader =ImageLoader.getInstance();
    /**
     * Shared by every row's grid listener; each tap clears it and fills it with the tapped
     * record's media URLs before it is passed to ImagePagerActivity.
     */
    final ArrayList<String> imgUrlString= new ArrayList<String>();

    public HomeworkListAdapter(Context mContext, boolean isAnswer) {
        super();
        this.mContext = mContext;
        this.isAnswer = isAnswer;
    }

    /**
     * Stores the reference only; rows are rebuilt from it when the list view next asks for them.
     */
    public void setList(List<ChildrenHomeworkAnswerRecords> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homework_list_item, null);
            vh = new ViewHolder();
            vh.teacherAvatar = (ImageView) convertView.findViewById(R.id.image_teacher_avatar);
            vh.studentAvatar = (ImageView) convertView.findViewById(R.id.image_student_avatar);
            vh.teacherName = (TextView) convertView.findViewById(R.id.text_teacher_name);
            vh.homeworkTitle = (TextView) convertView.findViewById(R.id.text_homework_name);
            vh.homeworLastSubmitTime = (TextView) convertView.findViewById(R.id.text_homework_last_submit_time);
            vh.homeworReleaseTime =(TextView) convertView.findViewById(R.id.text_homework_release_time);
            vh.studentName = (TextView) convertView.findViewById(R.id.text_student_name);
            vh.homeworkStudentSubmitTime = (TextView) convertView.findViewById(R.id.text_homework_student_submit_time);
            vh.homeworkSubmitTime = (TextView) convertView.findViewById(R.id.text_homework_submit_time);
            vh.studentAnswer = (RelativeLayout) convertView.findViewById(R.id.relative_student_submit);
            vh.gvImageList=(GridView) convertView.findViewById(R.id.child_question_answer);
            // The holder is tagged on the row, so a recycled row reuses its looked-up views
            // instead of calling findViewById again.
            convertView.setTag(vh);
        }
        else{
        	vh = (ViewHolder)convertView.getTag();
        }

        // The list view asks only for positions below getCount, which is 0 while the list is null,
        // so list is non-null here.
        final ChildrenHomeworkAnswerRecords record= list.get(position);
        
        // The memory cache is keyed by login name; on a miss a VCardTask is given the target
        // ImageView and started with the value that XMPPHelper.splitJidAndServer derives from that
        // name.
        if (record.login_name != null) {
            Bitmap bitmap = imageCache.getBitmapFromMemCache(record.login_name);
            if (bitmap != null) {
                vh.teacherAvatar.setImageBitmap(bitmap);
            } else {
                VCardTask vcardTask = new VCardTask(mContext, record.login_name, vh.teacherAvatar);
                vcardTask.execute(XMPPHelper.splitJidAndServer(record.login_name));
            }
        }
        vh.teacherName.setText(record.full_name);
        vh.homeworkTitle.setText("作业题目："+record.name);
        // The due date (end_date) is shown as year-month-day after a label, and the release time
        // (create_date) as hours and minutes only.
        vh.homeworLastSubmitTime.setText("完成时间:" + TimeUtils.getDateFromLong("yyyy-MM-dd", record.end_date));
        vh.homeworReleaseTime.setText(TimeUtils.getDateFromLong("HH:mm", record.create_date));
        if (record.mediaList!=null && !record.mediaList.isEmpty() && vh.homeworkPic != null) {
			imageLoader.displayImage(record.mediaList.get(0).media_url, vh.homeworkPic);
		}
        // Visibility is set on every bind, so a recycled row cannot keep the answer section state
        // of a row from the other mode.
        if (!isAnswer) {
            vh.studentAnswer.setVisibility(View.GONE);
        }
        else{
            vh.studentAnswer.setVisibility(View.VISIBLE);
            // When there is no answer, the else branch blanks every answer view and detaches the
            // grid adapter, so a recycled row does not show the previous record's student.
            if(record.answer!=null){
            	String loginName =  record.answer.login_name;
            	// An empty login name clears the avatar for the same recycling reason, rather than
            	// leaving the old image in place.
            	if (!TextUtils.isEmpty(loginName)) {
                    Bitmap bitmap = imageCache.getBitmapFromMemCache(loginName);
                    if (bitmap != null) {
                        vh.studentAvatar.setImageBitmap(bitmap);
                    } else {
                        VCardTask vcardTask = new VCardTask(mContext, loginName, vh.studentAvatar);
                        vcardTask.execute(XMPPHelper.splitJidAndServer(loginName));
                    }
				} else {
					vh.studentAvatar.setImageDrawable(null);
				}
                vh.studentName.setText(record.answer.full_name);
                vh.homeworkStudentSubmitTime.setText(TimeUtils.getDateFromLong("提交时间yyyy-MM-dd", record.answer.create_date));
                vh.homeworkSubmitTime.setText(TimeUtils.getDateFromLong("yyyy-MM-dd", record.answer.create_date));
                if(record.answer.mediaList!=null){
                	// A new grid adapter and a new listener are set on every bind. The listener
                	// captures the final record, so taps act on the record this row was last bound
                	// to.
                	ImageListAdapter imageListAdapter=new ImageListAdapter(mContext, record.answer.mediaList);
                	vh.gvImageList.setAdapter(imageListAdapter);
                	vh.gvImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> view, View parent, int position,
								long id) {
							// The list is rebuilt from all of the answer's media, so the position
							// passed to the pager indexes the tapped item within the full set.
							imgUrlString.clear();
							for (ChildrenHomeworkAnswerMediaList media : record.answer.mediaList) {
								imgUrlString.add(media.media_url);
							}
							Intent mIntent=null;
							if(record.answer.mediaList.get(position).file_type_dsid==1){
								mIntent=new Intent();
								mIntent.setDataAndType(Uri.parse(record.answer.mediaList.get(position).media_url), "video/*");
							}
							else if(record.answer.mediaList.get(position).file_type_dsid==2){
								mIntent=new Intent();
								mIntent.setDataAndType(Uri.parse(record.answer.mediaList.get(position).media_url),"audio/*");
							}
							else if(record.answer.mediaList.get(position).file_type_dsid==3){
								mIntent=new Intent(mContext,ImagePagerActivity.class);
								mIntent.putExtra("com.sollario.parent.IMAGE_POSITION", position);
								mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES", imgUrlString);
							}
							if(mIntent!=null)
								mContext.startActivity(mIntent);
						}
                		
                	});
                } else {
                	// A null adapter and a null listener stop a recycled grid from showing or
                	// opening the previous record's media.
                	vh.gvImageList.setAdapter(null);
                	vh.gvImageList.setOnItemClickListener(null);
                }
            } else {
                vh.studentAvatar.setImageDrawable(null);
                vh.studentName.setText(null);
                vh.homeworkStudentSubmitTime.setText(null);
                vh.homeworkSubmitTime.setText(null);
                vh.gvImageList.setAdapter(null);
                vh.gvImageList.setOnItemClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views between binds.
     */
    class ViewHolder{
        ImageView teacherAvatar;
        ImageView studentAvatar;
        TextView teacherName;
        TextView studentName;
        TextView homeworkTitle;
        TextView homeworLastSubmitTime;
        ImageView homeworkPic;
        TextView homeworReleaseTime;
        TextView homeworkSubmitTime;
        TextView homeworkStudentSubmitTime;
        RelativeLayout studentAnswer;
        GridView gvImageList;
    }
    /**
     * 图片列表
     *
     */
    class ImageListAdapter extends BaseAdapter {

    	private Context mContext;
        private List<ChildrenHomeworkAnswerMediaList> list;
        private ImageLoader load = ImageLoader.getInstance();

        /**
         * Keeps the media list by reference. Each cell shows only a thumbnail; taps are handled by
         * the listener that the outer adapter sets on the grid.
         */
        public ImageListAdapter(Context mContext, List<ChildrenHomeworkAnswerMediaList> mediaList) {
            super();
            this.mContext = mContext;
            this.list = mediaList;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
            	vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item, null, false);
                vh.image = (ImageView) convertView.findViewById(R.id.photo_iv);
            
                convertView.setTag(vh);
            }
            else{
            	vh = (ViewHolder)convertView.getTag(); 
            }
            
            // Loads media_snapshot, the thumbnail URL, not media_url, which the outer click
            // handler opens.
            load.displayImage(list.get(position).media_snapshot, vh.image);
          
            return convertView;
        }

        /**
         * Shadows the outer ViewHolder name inside this inner class, so the casts above refer to
         * this single-image holder.
         */
        class ViewHolder {
        	ImageView  image ;
        }
        
    }
}
