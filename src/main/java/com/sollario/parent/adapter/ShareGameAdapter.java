/*
 * Binds shared-game records to list rows, each showing a snapshot image, the record's display
 * name, a fixed "share time" label and the formatted share date. setRecords only swaps the backing
 * list, so the caller must call notifyDataSetChanged before the list redraws. getView reuses
 * inflated rows through a ViewHolder kept in the view tag, and all image loads go through the one
 * ImageLoader singleton.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.SollarioShareGameBean;
import com.sollario.parent.util.TimeUtils;

import java.util.List;

public class ShareGameAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Null until setRecords is called; getCount then reports 0, so getView is never asked for a
	 * row while it is null.
	 */
	private List<SollarioShareGameBean.SollarioShareData.SollarioShareGameRecords> records;
	private final static String TAG = ShareResourcesAdapter.class
			.getSimpleName();

	public ShareGameAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setRecords(List<SollarioShareGameBean.SollarioShareData.SollarioShareGameRecords> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without attaching; the list view adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_sollario_rescources_item, parent, false);
			holder = new ViewHolder();
			holder.imagePhoto = (ImageView) convertView
					.findViewById(R.id.image_resource_photo);
			holder.textResourceName = (TextView) convertView
					.findViewById(R.id.text_resource_name);
			holder.textResourceLabel = (TextView) convertView
					.findViewById(R.id.text_person_submit_time_label);
			holder.textResourceTime = (TextView) convertView
					.findViewById(R.id.text_person_submit_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled ImageView may still have a load pending or show the previous row's picture,
		// so a null snapshot cancels that task and clears the drawable.
		if (records.get(position).snapshot != null) {
			imageLoader.displayImage(records.get(position).snapshot,
					holder.imagePhoto);
		} else {
			imageLoader.cancelDisplayTask(holder.imagePhoto);
			holder.imagePhoto.setImageDrawable(null);
		}
		holder.textResourceName
				.setText(records.get(position).displayName);
		holder.textResourceLabel.setText("分享时间：");
		// operDate is formatted down to the second with the "yyyy-MM-dd HH:mm:ss" pattern.
		holder.textResourceTime.setText(TimeUtils.getDateFromLong(
				"yyyy-MM-dd HH:mm:ss", records.get(position).operDate));
		return convertView;
	}

	/**
	 * Holds the four child views of a row so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView imagePhoto;
		TextView textResourceName;
		TextView textResourceLabel;
		TextView textResourceTime;
	}
}
