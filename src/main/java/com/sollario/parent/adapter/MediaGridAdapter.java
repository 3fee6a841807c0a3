/*
 * Abstract grid adapter over a list of homework media. Each cell is inflated from the layout id
 * the subclass passes in, and its image and text views are found once and kept in a ViewHolder in
 * the view's tag. Every getView call loads imageUrl(media) through the shared image loader, sets
 * the media's text and then calls bind so the subclass can finish the cell.
 */
package com.sollario.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.model.HomeworkBean;

import java.util.List;

/**
 * Grid cells of a homework's media: a picture and the description, in the subclass's layout.
 */
public abstract class MediaGridAdapter extends BaseAdapter {

	private List<HomeworkBean.MediaBean> list;
	private ImageLoader loader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Resource ids supplied by the subclass: the cell layout, then the ImageView and the TextView
	 * inside it that getView fills. The casts in getView require views of exactly those types.
	 */
	private final int layout, imageId, descriptionId;

	/**
	 * Package-private, so only adapters in this package can subclass it. The list is stored as
	 * given, not copied, so edits to it appear after notifyDataSetChanged.
	 */
	MediaGridAdapter(List<HomeworkBean.MediaBean> list, ImageLoader loader, LayoutInflater inflater,
			DisplayImageOptions options, int layout, int imageId, int descriptionId) {
		this.list = list;
		this.loader = loader;
		this.inflater = inflater;
		this.options = options;
		this.layout = layout;
		this.imageId = imageId;
		this.descriptionId = descriptionId;
	}

	/** The picture the cell shows for the media. */
	abstract String imageUrl(HomeworkBean.MediaBean media);

	/** After the picture and description are set; nothing by default. */
	void bind(View cell, HomeworkBean.MediaBean media) {
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid, so getItem and getView are not asked for any
		// position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and its two views looked up once; a recycled cell reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(imageId);
			holder.description = (TextView) convertView.findViewById(descriptionId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeworkBean.MediaBean media = list.get(position);
		// Both views are set on every call, because a recycled cell still shows the picture and
		// text of its previous media.
		loader.displayImage(imageUrl(media), holder.image, options);
		holder.description.setText(media.media_content);
		// Runs last, so a subclass can override what was just set.
		bind(convertView, media);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView description;
	}
}
