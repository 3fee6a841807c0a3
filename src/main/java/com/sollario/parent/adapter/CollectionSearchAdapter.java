/*
 * Fills a list with collections from a list handed in by setCollectionList, showing cover, name,
 * creation time and description for each row. Rows are recycled through ViewHolder, and the count
 * badge of the shared row layout is hidden once when a row is inflated. Each bind attaches a click
 * listener that starts the collection manager screen by its action string, passing the
 * collection's name and id as String extras. Images come through the shared ImageLoader with one
 * set of display options.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.CollectionBean;
import com.sollario.parent.util.TimeUtils;

import java.util.List;

/**
 * Rows of found or recommended collections: cover, name, creation time and description. A tap
 * opens the collection's join/leave screen.
 */
public class CollectionSearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<CollectionBean.Data.Collection> collectionList;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder serves loading, empty URL and failure, and images are kept in memory and on
	 * disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.aio_image_default)
			.showImageForEmptyUri(R.drawable.aio_image_default)
			.showImageOnFail(R.drawable.aio_image_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	public CollectionSearchAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the list as given; null shows no rows. Call notifyDataSetChanged afterwards.
	 */
	public void setCollectionList(List<CollectionBean.Data.Collection> collectionList) {
		// The adapter holds this reference and does not copy it, so later changes to the list show
		// at the next refresh.
		this.collectionList = collectionList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are then not asked for.
		return collectionList == null ? 0 : collectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionList == null ? null : collectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_center_list_item, parent, false);
			vh = new ViewHolder();
			vh.icon = (ImageView) convertView.findViewById(R.id.collection_icon);
			vh.name = (TextView) convertView.findViewById(R.id.collection_name);
			vh.content = (TextView) convertView.findViewById(R.id.collection_content);
			vh.createTime = (TextView) convertView.findViewById(R.id.collection_create_time);
			// the count badge of the collection centre has no meaning here
			convertView.findViewById(R.id.collection_cont).setVisibility(View.GONE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final CollectionBean.Data.Collection collection = collectionList.get(position);
		// A null or empty avatar shows the placeholder from options.
		mImageLoader.displayImage(collection.avatar, vh.icon, options);
		vh.name.setText(collection.name);
		vh.content.setText(collection.description);
		vh.createTime.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm", collection.createDate));
		// Set on every bind, so a recycled row opens its current collection and not the one it was
		// first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CollectionManagerActivity reads both extras as Strings
				Intent intent = new Intent("com.sollario.parent.action.intent.COLLECTIONMANAGER");
				intent.putExtra("collect_title", collection.name);
				intent.putExtra("collect_id", collection.id + "");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView content;
		TextView createTime;
	}
}
