/*
 * Shows a swipeable set of images. readImages picks which intent extras to read from the action,
 * fills mUrls and returns the start page. An empty list closes the screen, and a start page
 * outside the list is reset to 0. The adapter creates one ImageView per page, loaded through the
 * Universal Image Loader and cancelled when the page is destroyed. The indicator is redrawn on
 * every page change.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen picture viewer: swipe through a list of image urls with an "n/total" indicator.
 * Started with IMAGES/IMAGE_POSITION, or by the actions PHOTO_VIEW ("url") and CLASSDYNAMICPHOTO
 * ("mediaUrlList", "item_id").
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Read either as a String ArrayList or as a String array under the same key.
	 */
	private static final String IMAGES = "com.sollario.parent.IMAGES";
	private static final String IMAGE_POSITION = "com.sollario.parent.IMAGE_POSITION";
	private static final String ACTION_PHOTO_VIEW = "com.sollario.parent.action.intent.PHOTO_VIEW";
	private static final String ACTION_CLASSDYNAMICPHOTO = "com.sollario.parent.action.intent.CLASSDYNAMICPHOTO";

	private List<String> mUrls = new ArrayList<String>();
	private TextView mIndicator;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);

		int position = readImages(getIntent());
		// With nothing to show the screen closes before any view is looked up.
		if (mUrls.isEmpty()) {
			finish();
			return;
		}
		// Some callers send a grid position with a shorter list.
		if (position < 0 || position >= mUrls.size()) {
			position = 0;
		}

		mIndicator = (TextView) findViewById(R.id.image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// For position 0 the pager's current item doesn't change, so the indicator is also set
		// directly below.
		pager.setCurrentItem(position);
		showIndicator(position);
	}

	/**
	 * Fills mUrls from whichever extras the intent carries; returns the start position.
	 */
	private int readImages(Intent intent) {
		String action = intent.getAction();
		if (ACTION_PHOTO_VIEW.equals(action)) {
			addUrl(intent.getStringExtra("url"));
			// A single-image view always starts at the first page.
			return 0;
		}
		if (ACTION_CLASSDYNAMICPHOTO.equals(action)) {
			addUrls(intent.getStringArrayListExtra("mediaUrlList"));
			// item_id is used as the start page.
			return intent.getIntExtra("item_id", 0);
		}
		// The list form is tried first and the array is the fallback.
		ArrayList<String> list = intent.getStringArrayListExtra(IMAGES);
		if (list != null) {
			addUrls(list);
		} else {
			String[] array = intent.getStringArrayExtra(IMAGES);
			if (array != null) {
				addUrls(Arrays.asList(array));
			}
		}
		return intent.getIntExtra(IMAGE_POSITION, 0);
	}

	private void addUrls(List<String> urls) {
		if (urls != null) {
			for (String url : urls) {
				addUrl(url);
			}
		}
	}

	/**
	 * A plain file path becomes a file:// uri for the image loader.
	 */
	private void addUrl(String url) {
		// Null or empty entries are skipped, which shifts positions: for ["a", "", "b"] there are
		// 2 pages, and a start of 2 is reset to 0.
		if (url == null || url.length() == 0) {
			return;
		}
		if (url.startsWith("/")) {
			url = "file://" + url;
		}
		mUrls.add(url);
	}

	private void showIndicator(int position) {
		// The page number is 1-based: page 0 of 3 images is shown as 1 of 3.
		mIndicator.setText(getString(R.string.chatscreen_image_indicator, position + 1, mUrls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageLoader.displayImage(mUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView imageView = (ImageView) object;
			// Cancelling keeps a late load from landing on a view that has left the pager.
			imageLoader.cancelDisplayTask(imageView);
			container.removeView(imageView);
		}
	}
}
