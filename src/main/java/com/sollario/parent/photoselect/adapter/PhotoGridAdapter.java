package com.sollario.parent.photoselect.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollario.parent.R;
import com.sollario.parent.photoselect.utils.Bimp;

/**
 * Grid of the compose screen: the thumbnails of {@link Bimp#bmp}, then one trailing cell that
 * adds a picture, or shows the audio icon once audio is chosen. At 9 pictures the add cell goes.
 */
public class PhotoGridAdapter extends BaseAdapter {

	private static final int MAX_PICTURES = 9;
	/** Longer side of a thumbnail, in pixels. */
	private static final int THUMB_SIZE = 240;

	private Context mContext;
	private boolean audioPic = false;

	public PhotoGridAdapter(Context context) {
		mContext = context;
		// PhotoActivity may delete pictures while this grid's screen is behind it, so the grid
		// is brought up to date whenever that screen comes back.
		if (context instanceof Activity) {
			final Activity owner = (Activity) context;
			owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityResumed(Activity activity) {
					if (activity == owner) {
						update();
					}
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					if (activity == owner) {
						owner.getApplication().unregisterActivityLifecycleCallbacks(this);
					}
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}
			});
		}
	}

	/**
	 * Makes thumbnails for the paths added to Bimp.drr since the last call and refreshes the
	 * grid. A path that can't be decoded is dropped, so drr and bmp stay index-aligned.
	 */
	public void update() {
		while (Bimp.max < Bimp.drr.size()) {
			Bitmap thumb = Bimp.decodeScaled(Bimp.drr.get(Bimp.max), THUMB_SIZE);
			if (thumb == null) {
				Bimp.drr.remove(Bimp.max);
			} else {
				Bimp.bmp.add(thumb);
				Bimp.max++;
			}
		}
		notifyDataSetChanged();
	}

	/** True: the trailing cell shows the audio icon instead of "add". */
	public void setAudioPic(boolean audioPic) {
		this.audioPic = audioPic;
	}

	@Override
	public int getCount() {
		if (!audioPic && Bimp.bmp.size() >= MAX_PICTURES) {
			return Bimp.bmp.size();
		}
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			image = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_photo_grid, parent, false);
		} else {
			image = (ImageView) convertView;
		}
		if (position < Bimp.bmp.size()) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else if (audioPic) {
			image.setImageResource(R.drawable.chat_sound_right2);
		} else {
			image.setImageResource(R.drawable.friend_btnadd_normal);
		}
		return image;
	}
}
