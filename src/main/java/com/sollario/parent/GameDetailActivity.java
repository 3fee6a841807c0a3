/*
 * Shows the detail screen for one catalogue app. It asks AppDetailApi for the detail of the app_id
 * passed in the intent, and mHandler fills the views, the snapshot pager and the buttons when
 * message 10017 arrives. The download button's role depends on the device. It launches the app if
 * the package is installed, installs it if a file named after the package is in the download
 * folder, and otherwise queues a Wi-Fi-only DownloadManager request. CompleteReceiver matches the
 * finished id, opens the installer and posts a download record, and the reply to that record
 * (10028) triggers a fresh detail request.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.AppDetailApi;
import com.sollario.parent.api.DownLoadAppRecordApi;
import com.sollario.parent.api.ShareAppApi;
import com.sollario.parent.model.AppDetailBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.DownloadManagerPro;
import com.sollario.parent.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class GameDetailActivity extends BaseActivity implements OnClickListener {
	
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private ProgressBar pro;
	private ViewPager appSnapshotUrlViewPager;
	private ImageView app_detail_icon;
	private TextView app_detail_name;
	private TextView app_detail_content;
	private TextView app_download_count;
	private TextView app_detail_description;
	private Button app_detail_download_btn,app_detail_share_btn;
	private AppDetailBean mAppDetailBean;
	private static final String TAG = GameDetailActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Maps the string form of each DownloadManager id to the catalogue id of the app it fetches,
	 * so the completion handler can report which app finished.
	 */
	private HashMap<String, Integer> apkIdMap = new HashMap<String,Integer>();
	private CompleteReceiver completeReceiver;
	/**
	 * Set only after registerReceiver succeeds in onCreate, so onDestroy unregisters only a
	 * receiver that was actually registered.
	 */
	private boolean completeReceiverFlag= false;
	/**
	 * Set while a DownloadThread is copying data; the download button checks it together with the
	 * DownloadManager status before it queues another request.
	 */
	private boolean isDownLoading = false;
	/**
	 * Read by DownloadThread's copy loop and its finally block: when false, copying stops early
	 * and the installer is not opened.
	 */
	private boolean allowDownLoading =true;
	private int app_id = 0;
	/**
	 * Starts as the intent extra, but the detail reply overwrites it with the server's value
	 * before the share button is styled.
	 */
	private String is_share="";
	
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	
	
	/**
	 * Binds the views, then issues the detail request with the progress bar shown; the handler
	 * hides the bar once the reply is drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_app_detail);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("应用详情");
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; that id is still sent to AppDetailApi, here and
		// again after each download record.
		app_id = intent.getIntExtra("app_id", 0);
		is_share = intent.getStringExtra("is_share");
		
		appSnapshotUrlViewPager = (ViewPager) findViewById(R.id.app_snapshot_url_viewpager);
		app_detail_icon = (ImageView) findViewById(R.id.app_detail_icon);
		app_detail_name = (TextView) findViewById(R.id.app_detail_name);
		app_snapshot_url_viewpager_layout = (RelativeLayout) findViewById(R.id.app_snapshot_url_viewpager_layout);
		app_detail_content = (TextView) findViewById(R.id.app_detail_content);
		app_download_count = (TextView) findViewById(R.id.app_download_count);
		app_detail_description = (TextView) findViewById(R.id.app_detail_description);
		app_detail_download_btn = (Button) findViewById(R.id.app_detail_download_btn);
		app_detail_share_btn = (Button) findViewById(R.id.app_detail_share_btn);
		
		// Both touch listeners return false, so events are not consumed and the layout and pager
		// keep their normal touch handling.
		app_snapshot_url_viewpager_layout.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
		
		appSnapshotUrlViewPager.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
		
		// 获取下载管理器
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManagerPro = new DownloadManagerPro(downloadManager);
		// Keeps three pages alive on each side, which covers all three snapshot pages the handler
		// builds, so none is destroyed while swiping.
		appSnapshotUrlViewPager.setOffscreenPageLimit(3);
		appSnapshotUrlViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		pro.setVisibility(View.VISIBLE);
		AppDetailApi.getAppDetail(mContext, mHandler, app_id);
		//注册广播接受者
		completeReceiver = new CompleteReceiver();
		// Listens for every DownloadManager completion on the device; CompleteReceiver filters by
		// id.
		this.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		completeReceiverFlag=true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(completeReceiverFlag){
			unregisterReceiver(completeReceiver);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			this.finish();
		}
	}
	
	/**
	 * Converts bytes to megabytes rounded half-up to two places. For example, 1,572,864 bytes
	 * gives 1.5 and the text "1.5M", and 5,242,880 gives "5.0M" because the float is printed with
	 * String.valueOf.
	 */
	private String formatePackageSize(long packageSize) {
		float temp = packageSize / (float) MB_2_BYTE;// 将其转换成float类型
		BigDecimal b = new BigDecimal(temp);
		float packageSizeFloat = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return String.valueOf(packageSizeFloat) + "M";
	}
	
	private RelativeLayout app_snapshot_url_viewpager_layout;
	
	/**
	 * Runs on the main thread and receives the replies of the API helpers by message code, as well
	 * as messages posted by DownloadThread and updateView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10017:// 获得应用详情
				mAppDetailBean = (AppDetailBean) msg.obj;
				LayoutInflater inflater = LayoutInflater.from(mContext);
				final ArrayList<View> views = new ArrayList<View>();// 存放View的list
				// If the reply or its data is null, no page is added: the adapter below then has
				// zero pages, and the progress bar is still hidden.
				if(mAppDetailBean != null && mAppDetailBean.data != null){
					// Category 2 hides the share button; INVISIBLE keeps its space in the layout.
					if(mAppDetailBean.data.category == 2){
						app_detail_share_btn.setVisibility(View.INVISIBLE);
					}else{
						app_detail_share_btn.setVisibility(View.VISIBLE);
					}
					
					
					mImageLoader.displayImage(mAppDetailBean.data.thumb_snapshot_url, app_detail_icon,options);
					app_detail_name.setText(mAppDetailBean.data.display_name);
					String category = mAppDetailBean.data.app_store_catName;
					// The sub-category is appended in parentheses only when present; for example,
					// "Games" with "Puzzle" shows "Games(Puzzle)".
					if(mAppDetailBean.data.category_name!=null){
					    category = category+"("+mAppDetailBean.data.category_name+")";
					}
					app_detail_content.setText(formatePackageSize(mAppDetailBean.data.package_size)+"|"+category);
					app_download_count.setText(mAppDetailBean.data.download_cnt);
					app_detail_description.setText(mAppDetailBean.data.description);
					
					is_share = mAppDetailBean.data.is_share;
					if("Y".equals(is_share)){
						app_detail_share_btn.setText("已分享");
						app_detail_share_btn.setEnabled(false);
						app_detail_share_btn.setBackgroundColor(Color.parseColor("#A9A9A9"));
					}else{
						app_detail_share_btn.setText("给宝宝");
						app_detail_share_btn.setEnabled(true);
						app_detail_share_btn.setBackgroundColor(Color.parseColor("#40c0a0"));
					}
					
					// For these two package names the download button gets no listener or label
					// here, so it keeps its layout defaults.
					if("com.sollario.parent" == mAppDetailBean.data.app_name || "com.sollario.parent".equals(mAppDetailBean.data.app_name)){
						
					}else if("com.sollario.teacher" == mAppDetailBean.data.app_name || "com.sollario.teacher".equals(mAppDetailBean.data.app_name)){
						
					}else{
						List<String> packageNameList = new ArrayList<String>();    
						// Collects every installed package name with flags 0 and logs each one.
						// The app's app_name is treated as an Android package name in the lookup
						// below.
						List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
						for(PackageInfo pInfo : packages){
							packageNameList.add(pInfo.packageName);
							Log.d(TAG, "pInfo.packageName == "+pInfo.packageName);
							Log.d(TAG, "mAppDetailBean.data.app_name == "+mAppDetailBean.data.app_name);
						}
						if(packageNameList.contains(mAppDetailBean.data.app_name)){
							app_detail_download_btn.setText("启动");
							app_detail_download_btn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View arg0) {
									Intent mIntent = getPackageManager().getLaunchIntentForPackage(mAppDetailBean.data.app_name);
									if(mIntent != null){
										mContext.startActivity(mIntent);
									}
								}
								
							});
						}else if(!packageNameList.contains(mAppDetailBean.data.app_name) && appIsDownLoad(mAppDetailBean.data.app_name)){
							app_detail_download_btn.setText("安装");
							app_detail_download_btn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View arg0) {
									String appPath = downloadAppPath+mAppDetailBean.data.app_name;
									startInstallApp(appPath);
								}
								
							});
						}else{
							app_detail_download_btn.setText("下载");
							app_detail_download_btn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View arg0) {
									// A new request is queued only if the server gave a URL and
									// neither DownloadThread nor the DownloadManager entry for
									// downloadId is pending, running or paused. Otherwise a toast
									// explains whether a download is under way or the URL is
									// missing.
									if(mAppDetailBean.data.apk_path_url != null && !isDownLoading && !isDownloading(downloadManagerPro.getStatusById(downloadId))){ 
										folderName = "unisourth_download";
										downLoadUrl = mAppDetailBean.data.apk_path_url;
										fileName = mAppDetailBean.data.app_name;
										long dId = startDownLoad();
										// Keyed by the new id as a string, matching the lookup in
										// CompleteReceiver.
										apkIdMap.put(""+dId, mAppDetailBean.data.id);
									}else if(mAppDetailBean.data.apk_path_url != null){  
										Toast.makeText(mContext, "正在下载安装包...请稍候！", Toast.LENGTH_SHORT).show();
									}else if(mAppDetailBean.data.apk_path_url == null){  
										Toast.makeText(mContext, "服务器忙...请稍候！", Toast.LENGTH_SHORT).show();
									}
								}
								
							});
						}
					}
					
					app_detail_share_btn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							// The result comes back to this handler as message 10015.
							ShareAppApi.shareApp(mContext,mHandler,mAppDetailBean.data.display_name,"0");
						}
						
					});
					
					View view1 = inflater.inflate(R.layout.game_center_title_view, null);
					ImageView imageView1 = (ImageView) view1.findViewById(R.id.game_center_title_imageview);
					mImageLoader.displayImage(mAppDetailBean.data.snapshot, imageView1, options);
					views.add(view1);
					
					View view2 = inflater.inflate(R.layout.game_center_title_view, null);
					ImageView imageView2 = (ImageView) view2.findViewById(R.id.game_center_title_imageview);
					mImageLoader.displayImage(mAppDetailBean.data.snapshot2, imageView2, options);
					views.add(view2);
					
					View view3 = inflater.inflate(R.layout.game_center_title_view, null);
					ImageView imageView3 = (ImageView) view3.findViewById(R.id.game_center_title_imageview);
					mImageLoader.displayImage(mAppDetailBean.data.snapshot3, imageView3, options);
					views.add(view3);
					
				}
				
				// Page i is views.get(i); instantiateItem adds that view itself, so
				// isViewFromObject can compare by identity.
				PagerAdapter mPagerAdapter = new PagerAdapter(){

					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0 == arg1;
					}

					@Override
					public int getCount() {
						return views.size();
					}

					@Override
					public void destroyItem(View container, int position,
							Object object) {
						((ViewPager) container).removeView(views.get(position));
					}

					@Override
					public Object instantiateItem(View container, int position) {
						((ViewPager) container).addView(views.get(position));
						return views.get(position);
					}
				};
				appSnapshotUrlViewPager.setAdapter(mPagerAdapter);
				
				pro.setVisibility(View.GONE);
				break;
//			分享应用记录
			case 10015:
				ResponeBase message = (ResponeBase) msg.obj;
				String msgStr_down= "";
				// Code 0 means success and locks the share button in the same shared style used in
				// the detail case; any other code shows the server's message.
				if (message.code == 0) {
					msgStr_down = "分享成功";
					app_detail_share_btn.setText("已分享");
					app_detail_share_btn.setEnabled(false);
					app_detail_share_btn.setBackgroundColor(Color.parseColor("#A9A9A9"));
				} else {
					msgStr_down = message.message;
				}
				Toast.makeText(mContext, msgStr_down, Toast.LENGTH_SHORT).show();
				break;   
			case 10028: // 下载记录已保存: the detail is read again after it, for the new count
				AppDetailApi.getAppDetail(mContext, mHandler, app_id);//更新最新下载次数
				break;
			case 101:
				// obj is a string resource id sent by DownloadThread, so the int overload of
				// makeText looks up that text.
				int id = (Integer)msg.obj;
				Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	private long downloadId=0;
	private String downLoadUrl;
	private String folderName;
	private String fileName;
	private String downloadAppPath = Environment.getExternalStorageDirectory().toString()+"/unisourth_download/";
	/**
	 * Loads the last stored id first so updateView reports its state, then queues the new request
	 * and stores its id, which replaces the old one. CompleteReceiver only reacts to the id stored
	 * in downloadId, so an earlier download that finishes later is ignored. folderName,
	 * downLoadUrl and fileName must be set before the call.
	 */
	public long startDownLoad(){
		downloadId = PreferencesUtils.getLong(mContext, KEY_NAME_DOWNLOAD_ID);
		updateView();
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		// mkdirs's result is not checked; if the folder cannot be made, enqueue is still
		// attempted.
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downLoadUrl));
		request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), folderName + "/" + fileName))); // a path: the public-dir call refuses a folder that is not a standard one
		request.setTitle(fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);
		// Restricts the transfer to Wi-Fi; on other networks DownloadManager holds it until Wi-Fi
		// is available.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);// 设置只允许在WLAN下网络下载，其他网络，则暂停下载,
		request.setMimeType("application/cn.sollario.download.file");
		downloadId = downloadManager.enqueue(request);
		PreferencesUtils.putLong(mContext, KEY_NAME_DOWNLOAD_ID, downloadId);
		updateView();
		return downloadId;
	}
	
	/**
	 * Removes whichever request downloadId currently names, then posts a fresh status.
	 */
	public void stopDownLoad(){
		downloadManager.remove(downloadId);
		updateView();
	}
	

	//完成下载，安装apk
	public static boolean install(Context context, String filePath) {
		boolean result = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
			Uri uri = Uri.parse("file://" + filePath);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result = true;
		}
		return result;
	}
	
	//完成下载缓存
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * get the id of download which have download success, if the id is
			 * my id and it's status is successful, then install it
			 **/
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			
			// Status 8 is DownloadManager.STATUS_SUCCESSFUL; the path rebuilt from folderName and
			// fileName matches the destination set in startDownLoad.
			if (completeDownloadId == downloadId && downloadManagerPro.getStatusById(downloadId) ==8) {
				String apkFilePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(folderName).append(File.separator).append(fileName).toString();
				install(context, apkFilePath);
				//下载应用记录
				DownLoadAppRecordApi.postDownLoadAppRecord(mContext, mHandler, apkIdMap.get(""+completeDownloadId), "0");
			}
		}
	}
	
	/**
	 * Reads three ints for the current downloadId from DownloadManagerPro and posts them as arg1,
	 * arg2 and obj of an UPDATE_VIEW message to mHandler.
	 */
	public void updateView() {
		int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
		mHandler.obtainMessage(UPDATE_VIEW, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]).sendToTarget();
	}
	
	/**
	 * observer changes for downloadChanged
	 */
	class DownloadChangeObserver extends ContentObserver {
		public DownloadChangeObserver() {
			// Passing mHandler makes onChange run on the main thread.
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView();
		}
	}
	
	/* 获取大小 */
	public static CharSequence getAppSize(long size) {
		if (size <= 0) {
			return "0M";
		}
		if (size >= MB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M");
		} else if (size >= KB_2_BYTE) {
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE)).append("K");
		} else {
			return String.valueOf(size) + "B";
		}
	}
	
	/* 设置精度百分比 */
	public static String getNotiPercent(long progress, long max) {
		int rate = 0;
		if (progress > 0 && max > 0) {
			if (progress > max) {
				rate = 100;
			} else {
				rate = (int) (((double) progress / (double) max) * 100);
			}
		}
		return new StringBuilder(16).append(rate).append("%").toString();

	}
	
	/* 是否正在下载安装 */
	public static boolean isDownloading(int downloadManagerStatus) {
		// Pending, running and paused all count as active; successful, failed or any other code do
		// not.
		return downloadManagerStatus == DownloadManager.STATUS_RUNNING || downloadManagerStatus == DownloadManager.STATUS_PAUSED || downloadManagerStatus == DownloadManager.STATUS_PENDING;
	}
	
	private static final int UPDATE_VIEW = 10025;

	/**
	 * Copies the URL's body into a fixed file with HttpURLConnection, posts start and finish
	 * messages as code 101, and then opens the installer on that file.
	 */
	private class DownloadThread implements Runnable {
		private String pakcageName;
		private String urlPath;

		public DownloadThread(String urlPath,String pakcageName) {
			this.urlPath = urlPath;
			this.pakcageName = pakcageName;
		}

		@Override
		public void run() {
			URL mURL = null;
			HttpURLConnection mHttpURLConnection = null;
			InputStream inStream = null;
			FileOutputStream outStream = null;
			isDownLoading = true;
			int len;
			int readProgress = 0;
			int filesize;
			try {
				File file = new File("/mnt/sdcard/test.apk");
				if (file.exists()) {
					file.delete();
				}
				mURL = new URL(urlPath);
				mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
				long start = System.currentTimeMillis();
				mHttpURLConnection.setRequestMethod("GET");
				int startposition = 0;
				// The range always starts at byte 0, so each run fetches the whole file again into
				// the freshly deleted file.
				mHttpURLConnection.setRequestProperty("Range", "bytes="+ startposition + "-");
				mHttpURLConnection.setConnectTimeout(6000);
				inStream = mHttpURLConnection.getInputStream();
				filesize = mHttpURLConnection.getContentLength();
				byte[] buffer = new byte[1024];
				outStream = new FileOutputStream(file);
				mHandler.obtainMessage(101, R.string.download_begin_str)
						.sendToTarget();
				// Checks allowDownLoading after each 1 KB read, so clearing it stops the copy
				// after the current buffer.
				while ((len = inStream.read(buffer)) != -1 && allowDownLoading) {
					outStream.write(buffer, 0, len);
					readProgress += len;
				}
				outStream.flush();
				if (allowDownLoading) {
					mHandler.obtainMessage(101, R.string.download_ok_str).sendToTarget();
				}else{
					mHandler.obtainMessage(101, R.string.download_cancel_str).sendToTarget();
				}
				long costTime = (System.currentTimeMillis() - start);
				Log.d("download time is ", +costTime + "毫秒" +"tempFileSize == "+readProgress+" filesize == "+filesize);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally so the download button becomes usable again even after an
				// IOException.
				isDownLoading = false;
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (outStream != null) {
						outStream.close();
					}
					if (mHttpURLConnection != null) {
						mHttpURLConnection.disconnect();
					}
					if(allowDownLoading){
						//打开文件进行安装
						Log.d(TAG,"pakcageName == "+pakcageName);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + "/mnt/sdcard/test.apk"), "application/vnd.android.package-archive");
						startActivity(intent);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true if any entry in the download folder is named exactly the package name. A
	 * missing folder makes listFiles return null, which gives false.
	 */
	public boolean appIsDownLoad(String appPackageName){
		boolean flag = false;
		File file = new File(downloadAppPath);
		File[] fileArray = file.listFiles();
		if(fileArray != null && fileArray.length >0){
			for(File f : fileArray){
				Log.d(TAG,"f.getName().toString() == "+f.getName().toString());
				Log.d(TAG,"appPackageName == "+appPackageName);
				if(appPackageName.equals(f.getName().toString())){
					flag = true;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Unlike install, it opens the installer without checking that the file exists.
	 */
	public void startInstallApp(String appPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + appPath), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
}
