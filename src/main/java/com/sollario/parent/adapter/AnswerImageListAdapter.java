package com.sollario.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.HomeworkBean;

import java.util.List;

/**
 * Grid cells of a homework's pictures: the picture (its snapshot when there is one) and its
 * description. Taps are handled by the grid's owner.
 */
public class AnswerImageListAdapter extends BaseAdapter {

	private List<HomeworkBean.MediaBean> list;
	private ImageLoader loader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public AnswerImageListAdapter(List<HomeworkBean.MediaBean> list, ImageLoader loader,
			LayoutInflater inflater, DisplayImageOptions options) {
		this.list = list;
		this.loader = loader;
		this.inflater = inflater;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeworkBean.MediaBean media = list.get(position);
		String url = media.media_snapshot != null && media.media_snapshot.length() > 0
				? media.media_snapshot : media.media_url;
		loader.displayImage(url, holder.image, options);
		holder.description.setText(media.media_content);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView description;
	}
}
