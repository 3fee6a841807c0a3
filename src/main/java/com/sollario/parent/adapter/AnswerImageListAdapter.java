package com.sollario.parent.adapter;

import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.R;
import com.sollario.parent.model.HomeworkBean;

import java.util.List;

/**
 * Grid cells of a homework's pictures: the picture (its snapshot when there is one) and its
 * description. Taps are handled by the grid's owner.
 */
public class AnswerImageListAdapter extends MediaGridAdapter {

	public AnswerImageListAdapter(List<HomeworkBean.MediaBean> list, ImageLoader loader,
			LayoutInflater inflater, DisplayImageOptions options) {
		super(list, loader, inflater, options, R.layout.image_item, R.id.photo_iv, R.id.text_description);
	}

	@Override
	String imageUrl(HomeworkBean.MediaBean media) {
		return media.media_snapshot != null && media.media_snapshot.length() > 0
				? media.media_snapshot : media.media_url;
	}
}
