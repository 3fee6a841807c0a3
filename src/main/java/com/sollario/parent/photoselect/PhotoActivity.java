package com.sollario.parent.photoselect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.photoselect.utils.Bimp;

/**
 * Preview of the pictures picked for a post (Bimp), opened on the one at extra "ID". The shown
 * picture can be deleted from the selection; the compose grid catches up when it comes back.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	/** Longer side of a previewed picture, in pixels. */
	private static final int PREVIEW_SIZE = 1024;

	private Button btnBack;
	private Button btnDelete;
	private TextView textTitle;
	private ViewPager pager;
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		btnDelete = (Button) findViewById(R.id.btn_photo_delete);
		textTitle = (TextView) findViewById(R.id.text_title);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		if (Bimp.bmp.isEmpty()) {
			finish();
			return;
		}
		adapter = new PhotoPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		int id = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(Math.max(0, Math.min(id, Bimp.bmp.size() - 1)), false);
		showTitle();
	}

	private void showTitle() {
		textTitle.setText((pager.getCurrentItem() + 1) + "/" + Bimp.bmp.size());
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnDelete) {
			int position = pager.getCurrentItem();
			if (position < Bimp.bmp.size()) {
				Bimp.bmp.remove(position);
				Bimp.drr.remove(position);
				Bimp.max--;
			}
			if (Bimp.bmp.isEmpty()) {
				finish();
				return;
			}
			adapter.notifyDataSetChanged();
			showTitle();
		}
	}

	/** One page per picked picture, decoded from its file (the thumbnail if that fails). */
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bitmap = position < Bimp.drr.size() ? Bimp.decodeScaled(Bimp.drr.get(position), PREVIEW_SIZE) : null;
			image.setImageBitmap(bitmap != null ? bitmap : Bimp.bmp.get(position));
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// After a delete every page is built again for its new index.
			return POSITION_NONE;
		}
	}
}
