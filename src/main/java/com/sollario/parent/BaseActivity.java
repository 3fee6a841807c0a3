package com.sollario.parent;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.util.NetUtil;

/**
 * Base of the app's screens: the shared image loader with its display options, and the network
 * check. It leaves the window alone, so subclasses may still request window features after
 * super.onCreate.
 */
public class BaseActivity extends Activity {

	/** The image loader SollarioApplication configures. */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/** The placeholder while loading, for an empty URL and on failure; cached in memory and on disc. */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.aio_image_default)
			.showImageForEmptyUri(R.drawable.aio_image_default)
			.showImageOnFail(R.drawable.aio_image_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	/** True while some network is connected. */
	public boolean isConnectingToInternet() {
		return NetUtil.getNetworkState(this) != 0;
	}
}
