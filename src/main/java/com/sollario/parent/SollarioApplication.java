/*
 * Holds process-wide state for the app: database helpers, a list of activities and a list of group
 * names, all as mutable lists or maps that other components reach through the Application
 * instance. At startup it sets up the shared image loader singleton first, then starts log
 * collection in debug mode. The group-name accessors all work on one list, which setGroupList can
 * swap for a caller's own list.
 */
package com.sollario.parent;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sollario.parent.provider.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vince.logcollector.LogCollector;

public class SollarioApplication extends Application {
	public DBHelper operationDBHelper = null;
	/**
	 * Public so other components can read and change these collections directly; they live as long
	 * as the process does.
	 */
	public Map<String, DBHelper> DBMap = new HashMap<String, DBHelper>();
	public List<Activity> atyList = new ArrayList<Activity>();
	private List<String> groupList = new ArrayList<String>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity starts, so ImageLoader.getInstance() is ready when screens
		// first display images.
		initImageLoader();
		LogCollector.setDebugMode(true);
		LogCollector.init(getApplicationContext(), null, null);
	}
	
	private void initImageLoader() {
		// Shows the placeholder drawable while a load runs and keeps the previous image in the
		// view until the new one arrives.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.aio_image_default)
				.resetViewBeforeLoading(false)
				.build();
		
		// Decoded images are capped at 480x800, and disk copies are re-encoded as JPEG at quality
		// 75. The memory cache is 8 * 1024 * 1024 = 8,388,608 bytes. The disk cache allows 100 MB
		// and 200 files.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(displayOptions)
		.memoryCacheExtraOptions(480, 800)
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
		.memoryCacheSize(8 * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(getApplicationContext(), true)))
		.discCacheSize(100 * 1024 * 1024)
		.discCacheFileCount(200)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.writeDebugLogs() // Remove for release app
		.build();
		ImageLoader.getInstance().init(configuration);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public List<String> getGroupList() {
		// Returns the live list rather than a copy, so callers' edits change this object's state.
		return groupList;
	}

	public void addGroupList(String groupName) {
		// Duplicate names are kept.
		this.groupList.add(groupName);
	}

	public void setGroupList(List<String> mGroupList) {
		// Clearing happens before the swap, so any list earlier returned by getGroupList ends up
		// empty, unless that same list is passed back in. The passed list is then stored as is,
		// not copied, and later adds write into the caller's list.
		if (this.groupList != mGroupList) {
			this.groupList.clear();
		}
		this.groupList = mGroupList;
	}
}
