package com.sollario.parent.adapter;

import android.content.Intent;
import android.net.Uri;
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
 * Grid cells of a homework's videos: snapshot with a play mark and the description. A tap plays
 * the video in the system's video player.
 */
public class AnswerVideoGridAdapter extends BaseAdapter {

	private List<HomeworkBean.MediaBean> list;
	private ImageLoader loader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public AnswerVideoGridAdapter(List<HomeworkBean.MediaBean> list, ImageLoader loader,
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
			convertView = inflater.inflate(R.layout.answer_video_grid_item, parent, false);
			holder = new ViewHolder();
			holder.snapshot = (ImageView) convertView.findViewById(R.id.video_snapshot_iv);
			holder.description = (TextView) convertView.findViewById(R.id.video_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeworkBean.MediaBean media = list.get(position);
		loader.displayImage(media.media_snapshot, holder.snapshot, options);
		holder.description.setText(media.media_content);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(media.media_url), "video/*");
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView snapshot;
		TextView description;
	}
}
