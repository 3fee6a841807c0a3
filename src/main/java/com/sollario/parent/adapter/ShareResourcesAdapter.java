/*
 * Adapter for a grid of shared resources. setRecords stores the list and asks the grid to redraw.
 * getView inflates each cell once, keeps its four views in a ViewHolder tag, and fills them from
 * the record at that position. The picture is reset to a default drawable before loading, so a
 * recycled cell never keeps the previous record's snapshot.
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
import com.sollario.parent.model.ParentsShowResourcesBean;

import java.util.List;

/**
 * Grid cells of the resources shared with the parent: snapshot, name and play count. A null
 * records list counts as empty.
 */
public class ShareResourcesAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ParentsShowResourcesBean.ParentsShowResourcesData.ParentsShowResourcesRecords> records;

	public ShareResourcesAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Keeps the list as given and redraws.
	 */
	public void setRecords(List<ParentsShowResourcesBean.ParentsShowResourcesData.ParentsShowResourcesRecords> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		// Guards a null list the same way getCount does, but a position outside a non-null list
		// still throws.
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when the records list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_sollario_rescources_item, parent, false);
			holder = new ViewHolder();
			holder.imagePhoto = (ImageView) convertView.findViewById(R.id.image_resource_photo);
			holder.textResourceName = (TextView) convertView.findViewById(R.id.text_resource_name);
			// These two views have ids named for a submit time, but here they show the play-count
			// label and the count.
			holder.textResourceLabel = (TextView) convertView.findViewById(R.id.text_person_submit_time_label);
			holder.textResourceCount = (TextView) convertView.findViewById(R.id.text_person_submit_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ParentsShowResourcesBean.ParentsShowResourcesData.ParentsShowResourcesRecords record = records.get(position);
		// Reset first, because a recycled cell keeps its old image and a null snapshotUrl would
		// load nothing to replace it.
		holder.imagePhoto.setImageResource(R.drawable.aio_image_default);
		if (record.snapshotUrl != null) {
			imageLoader.displayImage(record.snapshotUrl, holder.imagePhoto);
		}
		holder.textResourceName.setText(record.name);
		holder.textResourceLabel.setText(R.string.share_resources_play_count);
		// String.valueOf turns the count into text. setText given a bare int would look it up as a
		// string resource id instead.
		holder.textResourceCount.setText(String.valueOf(record.playCnt));
		return convertView;
	}

	class ViewHolder {
		ImageView imagePhoto;
		TextView textResourceName;
		TextView textResourceLabel;
		TextView textResourceCount;
	}
}
