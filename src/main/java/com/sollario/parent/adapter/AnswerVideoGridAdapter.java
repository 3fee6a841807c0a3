package com.sollario.parent.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.HomeworkBean;

import java.util.List;

/**
 * Grid cells of a homework's videos: snapshot with a play mark and the description. A tap plays
 * the video in the system's video player.
 */
public class AnswerVideoGridAdapter extends MediaGridAdapter {

	public AnswerVideoGridAdapter(List<HomeworkBean.MediaBean> list, ImageLoader loader,
			LayoutInflater inflater, DisplayImageOptions options) {
		super(list, loader, inflater, options, R.layout.answer_video_grid_item, R.id.video_snapshot_iv,
				R.id.video_description);
	}

	@Override
	String imageUrl(HomeworkBean.MediaBean media) {
		return media.media_snapshot;
	}

	@Override
	void bind(View cell, final HomeworkBean.MediaBean media) {
		cell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(media.media_url), "video/*");
				v.getContext().startActivity(intent);
			}
		});
	}
}
