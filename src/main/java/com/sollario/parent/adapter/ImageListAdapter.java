/*
 * Shows a question answer's media as a grid of thumbnails loaded from media_snapshot. Tapping a
 * thumbnail opens ImagePagerActivity with that item's media_url. The list is held by reference,
 * and getCount treats a null list as empty.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.ImagePagerActivity;
import com.sollario.parent.R;
import com.sollario.parent.model.ChildQuestionDynamicBean;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter{

	private List<ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord.ChildQuestionDynamicAnswerList.ChildQuestionAnwerMediaList> list;
	private Context mContext;
	/**
	 * Cleared and refilled on each click, so it holds only the tapped item's URL when the activity
	 * starts.
	 */
	final ArrayList<String> imgUrlString= new ArrayList<String>();
	private ImageLoader load = ImageLoader.getInstance();
	
	public ImageListAdapter(Context mContext,List<ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord.ChildQuestionDynamicAnswerList.ChildQuestionAnwerMediaList> list) {
		this.mContext=mContext;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vi;
		if(convertView==null){
			vi=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.image_item, null, false);
			vi.image=(ImageView) convertView.findViewById(R.id.photo_iv);
			vi.text=(TextView)convertView.findViewById(R.id.text_description);
			convertView.setTag(vi);
		}
		else{
			vi= (ViewHolder) convertView.getTag();
		}
	
		load.displayImage(list.get(position).media_snapshot, vi.image);
		// A new listener is set on every bind; it captures the final position, so a recycled cell
		// opens the item it currently shows.
		vi.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgUrlString.clear();
				imgUrlString.add(list.get(position).media_url);
				Intent intent2=new Intent(mContext,ImagePagerActivity.class);
				// The extras use the same package-prefixed keys as HomeworkListAdapter: the cell
				// position and the single-entry URL list.
				intent2.putExtra("com.sollario.parent.IMAGE_POSITION", position);
				intent2.putStringArrayListExtra("com.sollario.parent.IMAGES", imgUrlString);
				mContext.startActivity(intent2);
			}
		});
		return convertView;
	}

	class ViewHolder{
		ImageView image;
		TextView text;
	}
}
