/*
 * Shows a game centre screen with a banner pager on top and two app grids, one for apps already
 * installed or present in the download folder and one for apps not yet downloaded, switched by two
 * tab buttons. Catalogue pages and banners are requested through the API helpers with mHandler as
 * the callback, and every result, progress update and refresh request is handled in the
 * main-thread mHandler switch. Downloads are queued with the system DownloadManager, tracked by id
 * in apkMap, and finished by CompleteReceiver, which launches the package installer and posts a
 * refresh. The installed-package list must be loaded before the first catalogue page is handled,
 * because sorting apps into the two grids reads it.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollario.parent.api.AppApi;
import com.sollario.parent.api.BannerApi;
import com.sollario.parent.api.DownLoadAppRecordApi;
import com.sollario.parent.api.ShareAppApi;
import com.sollario.parent.model.AppBean;
import com.sollario.parent.model.BannerBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.DownloadManagerPro;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.widget.SollarioDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class GameCenterActivity extends BaseActivity implements OnClickListener , OnTouchListener {
	
	private static final String TAG = GameCenterActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * One-based page number for AppApi.getApps; the swipe-up handler in onTouch raises it by one
	 * for each further page, with pageSize items requested each time.
	 */
	private int page = 1;
	private int pageSize  = 10;
	private ViewPager gameCenterTitleViewPager;
	private GridView gameCenterTitleIndex;
	private TextView haveDownloadedBtn;
	private TextView notDownloadBtn;
	private TextView haveDownloadedLine;
	private TextView notDownloadLine;
	private GridView haveDownloadedList;
	private GridView notDownloadList;
	private GameCenterAdapter haveDownloadedAdapter;
	private GameCenterAdapter notDownloadAdapter;
	private AppBean mAppBean;
	private BannerBean mBannerBean;
	private List<BannerBean.Data.Banner>  bannerList; 
	private List<AppBean.Data.App>  mAppList; 
	private LinearLayout gameCenterLinearLayout;
	private int startY;
	private int tempY = 0;

	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	private CompleteReceiver completeReceiver;
	private DownloadChangeObserver downloadObserver;
	private TextView actionbar_title;
	private Button actionbar_back_btn;
	private AnimationDrawable animationDrawable;
	private SollarioDialog dialog;
	private int apk_id;

	/**
	 * Absolute folder on external storage that holds downloaded packages; it resolves to the same
	 * directory as folderName, so appIsDownLoad and the delete dialog see files written by
	 * startDownLoad.
	 */
	private String downloadAppPath = new StringBuilder(Environment.getExternalStorageDirectory().toString())
	.append("/unisourth_download/").toString();
	private boolean completeReceiverFlag = false;
	private List<String> packageNameList;
	/**
	 * Every app from every loaded page, in arrival order; MSG_REFRESH_APP_LIST rebuilds both grid
	 * lists from this list.
	 */
	private List<AppBean.Data.App>  allAppList = new ArrayList<AppBean.Data.App>(); 
	/**
	 * Backing lists for the two grids; the adapters hold these same list objects, so clearing and
	 * refilling them followed by notifyDataSetChanged updates the grids.
	 */
	private List<AppBean.Data.App>  haveDownloadeAppList = new ArrayList<AppBean.Data.App>(); 
	private List<AppBean.Data.App>  notDownloadAppList = new ArrayList<AppBean.Data.App>(); 
	private List<AppBean.Data.App>  haveDownloadeAppAllList = new ArrayList<AppBean.Data.App>(); 
	private List<AppBean.Data.App>  notDownloadAppAllList = new ArrayList<AppBean.Data.App>(); 
	/**
	 * download_status values: 0 before any download, 1 while queued or running, 2 once
	 * CompleteReceiver sees success; getView and the refresh handler test the literal numbers.
	 */
	private static final int NOT_DOWNLOAD = 0;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	/**
	 * Set true while a DownloadThread body runs and back to false in its finally block.
	 */
	private boolean isDownLoading = false;
	/**
	 * Message codes handled by mHandler; the other numeric cases in handleMessage are response
	 * codes for which no constant is declared here.
	 */
	private static final int MSG_DOWNLOAD_APP_TOAST = 101;
	private static final int MSG_DOWNLOAD_APP_PROGRESS = 102;
	/**
	 * Read on each loop pass of DownloadThread; when false, the copy stops at the next chunk and
	 * the install step is skipped.
	 */
	private boolean allowDownLoading = true;
	private static final int MSG_REFRESH_APP_LIST = 1020;
	private static final int MSG_SHARE_APP = 4231;
	
	/**
	 * Byte multipliers used by getAppSize to choose between the M, K and B suffixes.
	 */
	public final static int KB_2_BYTE = 1024;
	public final static int MB_2_BYTE = 1024 * 1024;
	/**
	 * Row in haveDownloadeAppList whose share request is pending; the 10015 handler marks that row
	 * as shared.
	 */
	private int currentSharePosition = 0;
	/**
	 * Row in notDownloadList whose progress bar MSG_DOWNLOAD_APP_PROGRESS updates.
	 */
	private int currentPosition = 0;
	private String folderName = "unisourth_download";//本地目录
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and 2.00 as 2.
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	/**
	 * Maps each DownloadManager id returned by enqueue to the app it was queued for, so
	 * CompleteReceiver and the refresh handler can find the app from a download id.
	 */
	private HashMap<Long, AppBean.Data.App> apkMap = new HashMap<Long, AppBean.Data.App>();
	private AlertDialog deleteAppDialog;
	private AlertDialog shareAppDialog;

	/**
	 * Wires the views, shows the loading dialog, snapshots installed packages, registers the
	 * completion receiver, and then schedules the banner and app requests one second later; the
	 * dialog is dismissed by whichever of the two responses arrives first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_game_center);
		actionbar_back_btn = (Button) this.findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) this.findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("游戏中心");
		gameCenterTitleViewPager = (ViewPager) this.findViewById(R.id.game_center_title_viewpager);
		gameCenterTitleIndex = (GridView) this.findViewById(R.id.game_center_title_index);
		haveDownloadedBtn = (TextView) this.findViewById(R.id.have_downloaded_btn);
		notDownloadBtn = (TextView) this.findViewById(R.id.not_download_btn);
		haveDownloadedLine = (TextView) this.findViewById(R.id.have_downloaded_line);
		notDownloadLine = (TextView) this.findViewById(R.id.not_download_line);
		haveDownloadedList = (GridView) this.findViewById(R.id.have_downloaded_list);
		notDownloadList = (GridView) this.findViewById(R.id.not_download_list);
		gameCenterLinearLayout = (LinearLayout)this.findViewById(R.id.game_center_linearLayout);
		
		// The flag chooses the row layout in getView: true gives share and delete actions, false
		// gives the download button and download count.
		haveDownloadedAdapter = new GameCenterAdapter(true);
		notDownloadAdapter = new GameCenterAdapter(false);
		
		haveDownloadedList.setAdapter(haveDownloadedAdapter);
		notDownloadList.setAdapter(notDownloadAdapter);
		// Only the not-downloaded grid gets paging, through onTouch; the downloaded grid never
		// requests more pages.
		notDownloadList.setOnTouchListener(this);
		haveDownloadedBtn.setOnClickListener(this);
		notDownloadBtn.setOnClickListener(this);
		
		// Touches on the outer layout are passed on to whichever grid is visible, so a swipe that
		// starts outside the grid still scrolls it and can trigger paging.
		gameCenterLinearLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	return notDownloadList.getVisibility() == View.VISIBLE?notDownloadList.dispatchTouchEvent(event):haveDownloadedList.dispatchTouchEvent(event);
            }
       });

		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManagerPro = new DownloadManagerPro(downloadManager);

		// Records the scroll window so onTouch can tell whether the last item is on screen.
		notDownloadList.setOnScrollListener(new AbsListView.OnScrollListener() {		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				gridViewFirstVisibleItem = firstVisibleItem;
				gridViewVisibleItemCount = visibleItemCount;
				gridViewTotalItemCount   = totalItemCount;
			}
		});
		// The dialog stays up until the 10008 or 10010 handler dismisses it and sets the field to
		// null; the next show then builds a new dialog.
		if (dialog == null) {
			dialog = new SollarioDialog(mContext);
			dialog.show();
		} else {
			dialog.show();
		}
		// Must run before the delayed getAppData request, because the 10008 handler calls
		// packageNameList.contains on every app.
		getAppInstallList();
		// Stores the time of this visit under a key prefixed with the current user id.
		PreferencesUtils.putLong(this, Constants.getUserId(this) + "game_query_date",
				System.currentTimeMillis());
		// Catches completion broadcasts for every download, and CompleteReceiver acts only on ids
		// found in apkMap; the receiver is removed in onDestroy.
		completeReceiver = new CompleteReceiver();
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Both requests go through mHandler after one second; their responses come back to
		// mHandler as messages.
		mHandler.postDelayed(getBannerData, 1000);
		mHandler.postDelayed(getAppData, 1000);

		// The launching intent may carry a jid; its chat rows are marked delivered half a second
		// later.
		final String jid = getIntent().getStringExtra("jid");
		markAsReadDelayed(jid, 500);
	}
	/**
	 * Defers markAsRead by delay milliseconds on a new main-thread Handler.
	 */
	private void markAsReadDelayed(final String id, int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}
	/**
	 * Sets delivery_status to 1 on every chat row whose jid column equals the given id, through
	 * the application's shared database helper.
	 */
	private void markAsRead(String JID) {
		ContentValues values = new ContentValues();
		values.put("delivery_status", 1);

		((SollarioApplication) getApplication()).operationDBHelper.chatUtil.update(values,
				"jid = ?", new String[] { JID });
	}
	/**
	 * Unregistering is wrapped in a try block so that any exception it throws is ignored and does
	 * not interrupt teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(completeReceiver);
		}catch (Exception e){
			
		}
	}
	
	/**
	 * When the activity is relaunched with a content URI, reads the _data column of the first row,
	 * a file path, and opens the installer for it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		if (intent != null){
			Uri data = intent.getData();
			if (data != null){
				Cursor cursor = getContentResolver().query(data, null, null, null, null);
				if (cursor != null){
					try{
						cursor.moveToFirst();
						String _data = cursor.getString(cursor.getColumnIndex("_data"));
						startInstallApp(_data);
					} finally {
						cursor.close();
					}
				}
				
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() ==  android.R.id.home){
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Tab switching: shows one grid, hides the other, and swaps the highlight colour between the
	 * two tab labels and underlines.
	 */
	@Override
	public void onClick(View v) {
		if (v == notDownloadBtn) {
			//---未下载---
			notDownloadList.setVisibility(View.VISIBLE);
			haveDownloadedList.setVisibility(View.GONE);
			notDownloadBtn.setTextColor(Color.parseColor("#40c0a0"));
			notDownloadLine.setBackgroundColor(Color.parseColor("#40c0a0"));
			haveDownloadedBtn.setTextColor(Color.parseColor("#000000"));
			haveDownloadedLine.setBackgroundColor(Color.parseColor("#ffffff"));
		} else if (v == haveDownloadedBtn){
			//---已下载---
			notDownloadList.setVisibility(View.GONE);
			haveDownloadedList.setVisibility(View.VISIBLE);
			notDownloadBtn.setTextColor(Color.parseColor("#000000"));
			notDownloadLine.setBackgroundColor(Color.parseColor("#ffffff"));
			haveDownloadedBtn.setTextColor(Color.parseColor("#40c0a0"));
			haveDownloadedLine.setBackgroundColor(Color.parseColor("#40c0a0"));
		} else if (v == actionbar_back_btn){
			//---点击返回按钮---
			this.finish();
		}
	}
	
	/**
	 * Y positions of the gesture that started and ended the current touch, used to detect an
	 * upward swipe.
	 */
	float yBegin = 0f;
	float yEnd = 0f;
	/**
	 * Latest scroll window reported by the not-downloaded grid's OnScrollListener.
	 */
	private int gridViewFirstVisibleItem;
	private int gridViewVisibleItemCount;
	private int gridViewTotalItemCount;
	/**
	 * Loads the next catalogue page when the finger lifts after an upward swipe while the grid's
	 * last item is visible. It returns false so the grid still handles the event and scrolls
	 * normally.
	 */
	@Override 
	public boolean onTouch(View v, MotionEvent event) 
	{ 
		switch (event.getAction()) 
		{ 
			case MotionEvent.ACTION_DOWN: 
				yBegin = event.getY();
				break;  
			case MotionEvent.ACTION_UP: 
				yEnd =  event.getY(); 
				// Finger moved up on screen when the start Y is greater than the end Y, for
				// example 800 down to 300.
				boolean flag = yBegin - yEnd > 0;
				boolean scrollFlag = false;
				// End of list reached, for example first visible 6 plus 4 visible equals 10 total,
				// or when every item already fits on screen.
				if (gridViewFirstVisibleItem + gridViewVisibleItemCount == gridViewTotalItemCount || gridViewVisibleItemCount == gridViewTotalItemCount){
					scrollFlag  = true;
				}   
				
				if (flag && scrollFlag) { 
					// A non-empty next_page from the last response is the only signal that more
					// pages exist; otherwise a "no more" toast is shown.
					if(mAppBean != null && mAppBean.data != null 
							&& mAppBean.data.next_page != null && !"".equals(mAppBean.data.next_page)) {
						page++;
						//---显示请求动画---
						if (dialog == null) {
							dialog = new SollarioDialog(mContext);
							dialog.show();
						} else {
							dialog.show();
						}
						AppApi.getApps(mContext, mHandler,page,pageSize);
					} else {
						Toast.makeText(mContext,"没有更多了",Toast.LENGTH_LONG).show();
					}
				}  
				break; 
			case MotionEvent.ACTION_MOVE:  
				// Covers gestures whose ACTION_DOWN did not reach this listener, by taking the
				// first move position as the start.
				if (yBegin == 0f) { 
					yBegin = event.getY(); 
				}  
				break;  						
		} 
		return false; 
	}
	/**
	 * Returns true when a file in the download folder has exactly the given name; startDownLoad
	 * saves files under app_name with no extension, so passing app_name finds them. A missing or
	 * empty folder gives false.
	 */
	public boolean appIsDownLoad(String appPackageName){
		boolean flag = false;
		File file = new File(downloadAppPath);
		File[] fileArray = file.listFiles();
		if (fileArray != null && fileArray.length > 0){
			for (File f : fileArray){
				Log.d(TAG, "f.getName().toString() == " + f.getName().toString());
				Log.d(TAG, "appPackageName == " + appPackageName);
				if(appPackageName.equals(f.getName().toString())){
					flag = true;
				}				
			}
			return flag;
		} else {
			return flag;
		}
	}
	public void startInstallApp(String appPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.parse("file://" + appPath), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	//---获取已安装应用列表---
	public void getAppInstallList(){
		// Rebuilds packageNameList from every installed package; the list is read when sorting
		// apps into the two grids.
		packageNameList = new ArrayList<String>();
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for(PackageInfo pInfo : packages) {
			packageNameList.add(pInfo.packageName);
		}
	}
	 /**
	  * Queues the app's apk_url with DownloadManager into the download folder under the app's
	  * name, marks the app as downloading, and refreshes the grids so its button shows the
	  * in-progress text. Returns the download id that CompleteReceiver later looks up.
	  */
	 public long startDownLoad(AppBean.Data.App app){
		 File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		 if(!folder.exists() || !folder.isDirectory()){
			 folder.mkdirs();
		 }
		 DownloadManager.Request request = new DownloadManager.Request(Uri.parse(app.apk_url));
		 request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), folderName + "/" + app.app_name))); //设置文件存放目录,app名字 (a path: the public-dir call refuses a folder that is not a standard one)
		 request.setTitle(app.app_name);
		 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		 request.setVisibleInDownloadsUi(true);
		 // Wi-Fi only: on any other network the request stays queued.
		 request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		 request.setMimeType("application/cn.sollario.download.file");
		 long downloadId = downloadManager.enqueue(request);
		 // The id and status are written onto the app object itself, which is also the object held
		 // in allAppList, so the next refresh keeps the status.
		 app.download_id = downloadId;
		 app.download_status = 1;
		 apkMap.put(downloadId, app);
		 mHandler.sendEmptyMessage(MSG_REFRESH_APP_LIST);
		 
		 return downloadId;
	 }
	 /**
	  * Removes the download from DownloadManager, then reports its byte counts and status through
	  * updateView.
	  */
	 public void stopDownLoad(long downloadId){
		 downloadManager.remove(downloadId);
		 updateView(downloadId);
	 }
	 
	 /**
	  * Launches the installer for filePath and returns true, or returns false without launching
	  * when the file is missing, empty or not a regular file.
	  */
	 public static boolean install(Context context, String filePath) {
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        File file = new File(filePath);
	        if ((null == file) || (file.length() <= 0)
	                || (false == file.exists()) || (false == file.isFile())) {
	            return false;
	        };
	        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
	        // Needed because this may be called with a non-Activity context, such as the
	        // receiver's context in CompleteReceiver.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
	        return true;
    }
	 /**
     * 刷新特定项目
     */
    public void updateView(long downloadId) {
        // Packs the three values returned by DownloadManagerPro into arg1, arg2 and obj of a 10025
        // message for mHandler.
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        mHandler.obtainMessage(10025, bytesAndStatus[0], bytesAndStatus[1],
                bytesAndStatus[2]).sendToTarget();
    }
    
	 /**
	  * ContentObserver whose callbacks are delivered through mHandler; onChange does nothing.
	  */
	 class DownloadChangeObserver extends ContentObserver {

			public DownloadChangeObserver() {
				super(mHandler);
			}

			@Override
			public void onChange(boolean selfChange) {
			}
		}
	 
	 /**
	  * Handles DownloadManager completion broadcasts. It acts only on ids in apkMap whose status
	  * is STATUS_SUCCESSFUL: it installs the file, reports the download to the server, marks the
	  * app complete and refreshes the grids.
	  */
	 class CompleteReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 when the extra is missing; no entry in apkMap uses that key, so the lookup
				// returns null.
				long completeDownloadId =  intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
				Log.d(TAG, "completeDownloadId == " + completeDownloadId);
				AppBean.Data.App app = apkMap.get(completeDownloadId);
				if(app != null){
					Log.d(TAG, " app.download_id == " + app.download_id );
					if (completeDownloadId == app.download_id &&
							downloadManagerPro.getStatusById(app.download_id) == DownloadManager.STATUS_SUCCESSFUL){
						// Rebuilds the same path that startDownLoad set as the destination:
						// external storage, folderName, then app_name.
						String appPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
								.append(File.separator).append(folderName).append(File.separator).append(app.app_name).toString();
						install(context, appPath);
						//---更新下载APP 记录---
						DownLoadAppRecordApi.postDownLoadAppRecord(mContext,mHandler,app.id,"0");
						// Status 2 makes getView show the finished label with the button disabled.
						app.download_status = 2;
						mHandler.sendEmptyMessage(MSG_REFRESH_APP_LIST);
					}
				}
			}
		}
	 
	 /**
	  * Plain HTTP download worker: streams urlPath into the download folder as the package name
	  * plus .apk, reports percent progress to its listener, posts start, finish or cancel toasts
	  * through mHandler, and installs the file afterwards while allowDownLoading is true.
	  */
	 private class DownloadThread  implements Runnable{
		 private String pakcageName;
		 private String urlPath = "";
		 private   OnThreadProgressChangeListener  mOnThreadProgressChangeListener;
		 public void setmOnThreadProgressChangeListener(
				OnThreadProgressChangeListener mOnThreadProgressChangeListener) {
			this.mOnThreadProgressChangeListener = mOnThreadProgressChangeListener;
		}

		/**
		 * Creates the download folder up front so that the FileOutputStream in run can open its
		 * file.
		 */
		public DownloadThread(String urlPath,String pakcageName){
			 this.urlPath = urlPath;
			 this.pakcageName = pakcageName;
			 File f = new File(downloadAppPath);
			 if(!f.exists()){
			    f.mkdirs();
			 }
		 }
		 @Override
		 public  void run() {
			 String appPath = new StringBuilder(downloadAppPath).append(pakcageName).append(".apk").toString();
			 isDownLoading = true;
			 HttpURLConnection  mHttpURLConnection = null;
			 InputStream  is = null;
			 FileOutputStream  fos = null;
			 File file = new File(appPath);
			 // An earlier copy is deleted so the new download starts with an empty file rather
			 // than appending.
			 if (file != null && file.exists()){
				 file.delete();
			 }
			 try{
				 //创建链接用的url对象  
				 URL  url = new  URL(urlPath);
				 //得到http链接 
				 mHttpURLConnection = (HttpURLConnection)url.openConnection();
				 //下载开始时间 
				 long startTime = System.currentTimeMillis();
				 //设置请求的方式 
				 mHttpURLConnection.setRequestMethod("GET"); 
				 // The Range header always starts at byte 0, so each run fetches the whole file.
				 String startposition = "0";
				 //设置下载从哪里开始 
				 mHttpURLConnection.setRequestProperty("Range", "bytes=" + startposition + "-");
				 //设置网络链接的链接超时时间 
				 mHttpURLConnection.setConnectTimeout(6000);
				 //得到网络返回的流 
				 is = mHttpURLConnection.getInputStream();
				 //获取文件的总长度  
				 int filesize = mHttpURLConnection.getContentLength();
				 byte[]  buffer = new byte[1024];
				 fos = new FileOutputStream(file);
				 int tempFileSize = 0,percent=0;
				 int len = -1;
				 //提示 用户下载开始  
				 mHandler.obtainMessage(MSG_DOWNLOAD_APP_TOAST,R.string.download_begin_str).sendToTarget();
				 // Copies 1 KB chunks until end of stream or until allowDownLoading turns false.
				 while((len = is.read(buffer)) != -1 && allowDownLoading){
					 fos.write(buffer, 0, len);
					 tempFileSize +=len;
					 // Whole-number percent of the reported Content-Length; for example 512000
					 // bytes of 1024000 gives 50.
					 percent= (tempFileSize * 100/(filesize)); 
					  // Called on the download thread, so a listener that touches views must hand
					  // off to mHandler.
					  if(mOnThreadProgressChangeListener!=null){
						  mOnThreadProgressChangeListener.OnThreadProgressChange(percent);
					  }
				 }
				 fos.flush();
				 // The toast text depends on whether the loop ended by reaching end of stream or
				 // by allowDownLoading being turned off.
				 if(allowDownLoading){
					  //提示 下载完成 
					 mHandler.obtainMessage(MSG_DOWNLOAD_APP_TOAST,R.string.download_ok_str).sendToTarget();
				 }else{
					 mHandler.obtainMessage(MSG_DOWNLOAD_APP_TOAST,R.string.download_cancel_str).sendToTarget();
				 } 
				 long endTime = System.currentTimeMillis();
				 //调试log
				 Log.d("download time is ", (endTime - startTime) + "毫秒"+ "tempFileSize == " + tempFileSize + " filesize == " + filesize);
			 }catch(IOException e){
				 e.printStackTrace();
			 } finally{
				 // Clears isDownLoading and closes the stream, file and connection whether the
				 // copy succeeded or threw.
				 isDownLoading = false;
				 try{
					 if(is != null){
					   is.close();
				     }
				     if(fos != null){
					   fos.close();
				     }
				    if(mHttpURLConnection != null){
				       mHttpURLConnection.disconnect();
				    }
				    //选择是否完成下载而进行安装
				    if(allowDownLoading){
				    	//开始安装软件 
				    	Log.d(TAG, "pakcageName == " + pakcageName);
					    // Runs from the finally block whenever allowDownLoading is still true.
					    startInstallApp(appPath);
				    }
				 } catch (IOException ioe) {  
		            ioe.printStackTrace();  
		         }
			 }
		 }			 
	 }
	 
	 /**
	  * Progress callback for DownloadThread with a whole-number percent from 0 to 100.
	  */
	 interface OnThreadProgressChangeListener{
		  public void  OnThreadProgressChange(int progress);
	  }

	/**
	 * 以最合适的形式格式化文件大小，可读性高
	 * @param size 按字节为单位
	 */
	public static CharSequence getAppSize(long size) {
		// Formats a byte count with one unit: 2621440 gives 2.5M, 1536 gives 1.5K, 500 gives 500B,
		// and zero or a negative value gives 0M.
		if (size <= 0) {
			return "0M";
		} else if (size >= MB_2_BYTE) {
			// >= 1M
			StringBuilder builder = new StringBuilder(16);
			builder.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M");
			return builder;
		} else if (size >= KB_2_BYTE) {
			// >= 1K
			StringBuilder builder = new StringBuilder(16);
			builder.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE)).append("K");
			return builder;
		} else {
			// < 1K
			StringBuilder builder = new StringBuilder(16);
			builder.append(size).append("B");
			return builder.toString();
		}
	}
	/**
	 * Whole-number percentage string: 30 of 120 gives 25%, progress above max is capped at 100%,
	 * and zero or a negative value on either side gives 0%.
	 */
	public static String getNotiPercent(long progress, long max) {
		int rate = 0;
		if (progress > 0 && max > 0) {
			if (progress > max) {
				rate = 100;
			} else {
				rate = (int) (((double) progress / max) * 100);
			}
		}
		StringBuilder builder = new StringBuilder(16);
		builder.append(rate).append("%");
		return builder.toString();
	}
	/**
	 * True for DownloadManager states where the transfer has not finished: running, paused or
	 * pending.
	 */
	public static boolean isDownloading(int downloadManagerStatus) {
		return downloadManagerStatus == DownloadManager.STATUS_RUNNING
				|| downloadManagerStatus == DownloadManager.STATUS_PAUSED
				|| downloadManagerStatus == DownloadManager.STATUS_PENDING;
	}
	
	/**
	 * Main-thread dispatcher for API responses, download progress, share requests, toasts and grid
	 * refreshes; all list changes go through here, so the grid lists are only touched on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Catalogue page response: appends its records to the master list, sorts each one into
			// the downloaded or not-downloaded list, and dismisses the loading dialog.
			case 10008:
				mAppBean = (AppBean) msg.obj;
				if(mAppBean != null && mAppBean.data != null 
						&& mAppBean.data.records != null) {
					mAppList = mAppBean.data.records;
					// Pages accumulate: each response adds to allAppList and both grid lists
					// without clearing them.
					allAppList.addAll(mAppList);
					for (AppBean.Data.App app : mAppList){
						// Skips entries whose app_name is one of the two listed package names; the
						// check compares both by reference and with equals.
						if ("com.sollario.parent" != app.app_name && !"com.sollario.parent".equals(app.app_name) && "com.sollario.teacher" != app.app_name && !"com.sollario.teacher".equals(app.app_name)){ 
							// Apps that are installed, or whose file is in the download folder, go
							// to the downloaded grid; this first pass does not filter by category.
							if(packageNameList.contains(app.app_name) || appIsDownLoad(app.app_name)){
								haveDownloadeAppList.add(app);
							}else{
								notDownloadAppList.add(app);
							}
						}
					}
					haveDownloadedAdapter.setAppList(haveDownloadeAppList);
					notDownloadAdapter.setAppList(notDownloadAppList);

					haveDownloadedAdapter.notifyDataSetChanged();
					notDownloadAdapter.notifyDataSetChanged();
				}
				// Setting the field to null makes the next show build a new dialog.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case 10028:
				
				ResponeBase rb = (ResponeBase)msg.obj;
				int code = rb.code;
				
				break;
			// Banner response: inflates one page per banner, each with a loading animation until
			// its image arrives and a click that opens the detail screen, then installs a new
			// pager adapter over these pages.
			case 10010:
				mBannerBean = (BannerBean) msg.obj;
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// Final so the anonymous PagerAdapter can read it; with no banners the pager gets
				// zero pages.
				final ArrayList<View> views = new ArrayList<View>();	
				if(mBannerBean != null && mBannerBean.data != null 
						&& mBannerBean.data.records != null) {
					bannerList = mBannerBean.data.records;	
					View view;
					for (final BannerBean.Data.Banner bn : bannerList){
						view = inflater.inflate(R.layout.game_center_title_view, null);
						ImageView imageView = (ImageView) view.findViewById(R.id.game_center_title_imageview);
						// The loading animation is shown in place of the image; the listener
						// starts it when loading begins and stops it on success, failure or
						// cancel.
						imageView.setImageResource(R.anim.loading); 
						final AnimationDrawable bannerAnimationDrawable = (AnimationDrawable)imageView.getDrawable();
						mImageLoader.displayImage(bn.banner_image_url, imageView, options, new ImageLoadingListener(){
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								bannerAnimationDrawable.start();
							}
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								bannerAnimationDrawable.stop();
							}
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
								bannerAnimationDrawable.stop();
							}
								
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								bannerAnimationDrawable.stop();
							}
								
						});
						imageView.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// The banner's banner_id is sent under the app_id extra that the
								// detail screen reads.
								Intent mIntent = new Intent("com.sollario.parent.action.intent.GAMEDETAIL");
								if(mIntent != null){
									mIntent.putExtra("app_id", bn.banner_id);
									mContext.startActivity(mIntent);
								}
							}	
						});
						views.add(view);
					}
				}
				
				// Pages are inflated up front, so instantiateItem only attaches the stored view
				// for that position and destroyItem detaches it.
				android.support.v4.view.PagerAdapter mPagerAdapter= new android.support.v4.view.PagerAdapter(){

					
					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view == object;
					}
					@Override
					public int getCount() {
						return views.size();
					}
					@Override
					public void destroyItem(View container, int position, Object object) {
						((ViewPager) container).removeView(views.get(position));		
					}
					
					@Override
					public Object instantiateItem(View container, int position) {
						((ViewPager) container).addView(views.get(position));
						return views.get(position);
					}
								
				};
				gameCenterTitleViewPager.setAdapter(mPagerAdapter);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			// Sends the share request for the app name carried in obj; the result comes back under
			// code 10015.
			case MSG_SHARE_APP:
				String s = (String) msg.obj;
				ShareAppApi.shareApp(mContext, mHandler, s, "0");
				break;
			// Share result: code 0 marks the pending row as shared and adds one to its share
			// count; any other code shows the server message instead.
			case 10015:
				//---点击赠送好友的处理---
				ResponeBase message = (ResponeBase) msg.obj;
				String msgStr = "";
				if (message.code == 0) {
					msgStr = "分享成功";
					// currentSharePosition is set in the confirm click right after this request is
					// posted, and both run on the main thread, so it is already set by the time
					// this response arrives.
					haveDownloadeAppList.get(currentSharePosition).is_share = "Y";
					haveDownloadeAppList.get(currentSharePosition).share_cnt = haveDownloadeAppList.get(currentSharePosition).share_cnt+1;
				} else {
					msgStr = message.message;
				}
				haveDownloadedAdapter.setAppList(haveDownloadeAppList);
				haveDownloadedAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, msgStr , Toast.LENGTH_SHORT).show();
				break;
				
			// Updates the progress bar of the row at currentPosition, but only while that row is
			// on screen.
			case MSG_DOWNLOAD_APP_PROGRESS: {
				int progress = (Integer) msg.obj;
				int visiblePosition = notDownloadList.getFirstVisiblePosition();
				Log.d(TAG, "currentPosition == " + currentPosition);
				Log.d(TAG, "visiblePosition == " + visiblePosition);
				// Child index is relative to the first visible row: with currentPosition 7 and
				// first visible 5, child 2 is updated; when the row is off screen getChildAt
				// returns null and nothing changes.
				View view = notDownloadList.getChildAt(currentPosition - visiblePosition);
				if(view != null){
					GameCenterAdapter.ViewHolder vh = (GameCenterAdapter.ViewHolder) view.getTag();
					// At 100 the progress area is hidden, the download button comes back, and a
					// refresh moves the app to its new grid.
					if (progress < 100){
						vh.game_download_progressbar.setProgress(progress);
						vh.game_download_progress_text.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
						Log.d(TAG, "progress == " + progress);
					} else {
						vh.game_download_progress_layout.setVisibility(View.GONE);
						vh.game_download_btn.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessage(MSG_REFRESH_APP_LIST);
					}
				}
				break;
			}
			// Rebuilds both grid lists from allAppList, using tracked download status, installed
			// packages and files on disk.
			case MSG_REFRESH_APP_LIST:
				if(haveDownloadeAppList != null){
					haveDownloadeAppList.clear();
				} 
				if(notDownloadAppList != null){
					notDownloadAppList.clear();
				}
				for (AppBean.Data.App app : allAppList){
					// Copies download_status from each tracked download onto the catalogue entry
					// with a matching app_name field, so queued or finished state survives the
					// rebuild.
					for(AppBean.Data.App a : apkMap.values()){
						if(a.app_name == app.app_name){
							app.download_status = a.download_status;
						}
					}
					if ("com.sollario.parent" != app.app_name && !"com.sollario.parent".equals(app.app_name) && "com.sollario.teacher" != app.app_name && !"com.sollario.teacher".equals(app.app_name)){ 
						if(packageNameList.contains(app.app_name) || appIsDownLoad(app.app_name)){
							// An app whose file is present but still marked downloading stays in
							// the not-downloaded grid, where its progress is shown.
							if (app.download_status == 1){
								notDownloadAppList.add(app);
							} else {
								haveDownloadeAppList.add(app);
							}
						}else{
							
							Log.d(TAG, "app.category == " + app.category );
							// Unlike the first page pass, only categories 1 and 2 are listed as
							// not downloaded here; other categories drop out of both grids.
							if(app.category == 1 || app.category == 2 ){
								notDownloadAppList.add(app);
							}
						}
					}
				}
				haveDownloadedAdapter.setAppList(haveDownloadeAppList);
				notDownloadAdapter.setAppList(notDownloadAppList);
				haveDownloadedAdapter.notifyDataSetChanged();
				notDownloadAdapter.notifyDataSetChanged();
				break;
			// obj holds a string resource id, which Toast resolves to text.
			case MSG_DOWNLOAD_APP_TOAST:
				int id = (Integer)msg.obj;
				Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};
	
	/**
	 * Posted from onCreate; requests the banners, which come back under code 10010.
	 */
	Runnable getBannerData = new Runnable() {
		@Override
		public void run() {
			BannerApi.getBanners(mContext, mHandler, true);
		}
	};

	/**
	 * Posted from onCreate; requests the first catalogue page using the current page and pageSize.
	 */
	Runnable getAppData = new Runnable() {
		@Override
		public void run() {
			AppApi.getApps(mContext, mHandler,page,pageSize);
		}
	};

	/**
	 * Grid adapter over a list set by setAppList; the haveDownLoad flag picks between share and
	 * delete actions and the download button.
	 */
	private class GameCenterAdapter extends BaseAdapter{
		
		/**
		 * Chosen once by the constructor and then drives the branch in getView.
		 */
		private boolean haveDownLoad = true;
		private List<AppBean.Data.App>  appList = null;
		private Thread t;
		private DownloadThread mRunnable;
		
		private GameCenterAdapter(boolean haveDownLoad){
			this.haveDownLoad = haveDownLoad;
		}

		public void setAppList(List<AppBean.Data.App> appList) {
			this.appList = appList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows until setAppList is first called.
			return appList == null?0:appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList == null?null:appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			ImageView game_icon;
			TextView game_name;
			TextView game_content;
			TextView game_download_progress_text;
			RelativeLayout game_download_progress_layout;
			Button game_share_btn;
			ProgressBar game_download_progressbar;
			Button game_download_btn;
		}
		
		/**
		 * Binds one row: the status label, icon, name and the click actions. Recycled rows keep
		 * their ViewHolder in the view tag, so every listener and visibility is set again on each
		 * call to avoid leftovers from the previous app.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			final AppBean.Data.App mApp = appList.get(position);
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.game_center_list_item,null);

				vh.game_icon = (ImageView)convertView.findViewById(R.id.game_icon);
				vh.game_name = (TextView)convertView.findViewById(R.id.game_name);
				vh.game_content = (TextView)convertView.findViewById(R.id.game_content);
				vh.game_download_progress_text = (TextView)convertView.findViewById(R.id.game_download_progress_text);
				vh.game_download_progress_layout = (RelativeLayout)convertView.findViewById(R.id.game_download_progress_layout);
				vh.game_share_btn = (Button)convertView.findViewById(R.id.game_share_btn);
				vh.game_download_progressbar = (ProgressBar) convertView.findViewById(R.id.game_download_progressbar);
				vh.game_download_btn = (Button) convertView.findViewById(R.id.game_download_btn);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			if(mApp !=  null){
				// Status 1 or 2 disables the button so the same app cannot be queued twice; any
				// other value shows an enabled download button.
				switch (mApp.download_status){
				case 1:
					vh.game_download_btn.setText("正在下载");
					vh.game_download_btn.setEnabled(false);
					break;
				case 2:
					vh.game_download_btn.setText("下载完成");
					vh.game_download_btn.setEnabled(false);
					break;
				default:
					vh.game_download_btn.setText("下载");
					vh.game_download_btn.setEnabled(true);
				}
				
				vh.game_icon.setImageResource(R.anim.loading); 
				final AnimationDrawable iconAnimationDrawable = (AnimationDrawable)vh.game_icon.getDrawable();
				
				mImageLoader.displayImage(mApp.snapshot_url, vh.game_icon, options, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						iconAnimationDrawable.start();
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						iconAnimationDrawable.stop();
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
						iconAnimationDrawable.stop();
					}
						
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						iconAnimationDrawable.stop();
					}
						
				});
				vh.game_name.setText(mApp.display_name);
				// Queues the download through startDownLoad, which marks the app and triggers a
				// refresh.
				vh.game_download_btn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						startDownLoad(mApp);
					}	
				});
				Log.d(TAG, "haveDownLoad--"+haveDownLoad);
				// Downloaded rows get a detail click, a long-click delete and a share button, and
				// hide the download button.
				if (haveDownLoad){
					vh.game_icon.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent("com.sollario.parent.action.intent.GAMEDETAIL");
							if(mIntent != null){
								mIntent.putExtra("app_id", mApp.id);
								mIntent.putExtra("is_share", mApp.is_share);
								mContext.startActivity(mIntent);
							}
						}	
					});
					// Long press asks for confirmation and then deletes the downloaded file; an
					// installed app with no file is left unchanged.
					vh.game_icon.setOnLongClickListener(new OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							deleteAppDialog = new AlertDialog.Builder(mContext)
							.setMessage("确定删除" + mApp.display_name + "吗？")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteAppDialog.dismiss();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same path that startDownLoad writes to, the download folder
									// plus app_name.
									String appPath = new StringBuilder(downloadAppPath).append(mApp.app_name).toString();
									File file = new File(appPath);
									// A refresh is posted only when a file was actually removed;
									// after that the app stays in the downloaded grid only if it
									// is still installed.
									if(file.exists()){
										file.delete();
										mHandler.sendEmptyMessage(MSG_REFRESH_APP_LIST);
									}
									deleteAppDialog.dismiss();
								}
							}).create();
							deleteAppDialog.show();;
							return true;
						}	
					});
					// Category 2 rows hide the share button; all other categories show it.
					if (mApp.category == 2) {
						//---工具类隐藏分享按钮---
						vh.game_share_btn.setVisibility(View.GONE);
					} else {
						//---游戏类显示分享按钮---
						vh.game_share_btn.setVisibility(View.VISIBLE);
					}

					// is_share "Y" locks the button into the greyed shared state; otherwise it
					// stays enabled for sharing.
					if("Y".equals(mApp.is_share)){
						vh.game_share_btn.setText("已分享");
						vh.game_share_btn.setEnabled(false);
						vh.game_share_btn.setBackgroundColor(Color.parseColor("#A9A9A9"));
					}else{
						vh.game_share_btn.setText("给宝宝");
						vh.game_share_btn.setEnabled(true);
						vh.game_share_btn.setBackgroundColor(Color.parseColor("#40c0a0"));
					}
					
					// Opens a confirm dialog showing the app icon and name; confirming posts
					// MSG_SHARE_APP with the display name and records this row for the 10015
					// response.
					vh.game_share_btn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							shareAppDialog = new AlertDialog.Builder(mContext).create();
							View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_share, null);
							ImageView share_app_icon = (ImageView)view.findViewById(R.id.share_app_icon);
							TextView share_app_name = (TextView)view.findViewById(R.id.share_app_name);
							Button cancel_share_btn = (Button)view.findViewById(R.id.cancel_share_btn);
							Button commit_share_btn = (Button) view.findViewById(R.id.commit_share_btn);
							shareAppDialog.show();
							shareAppDialog.addContentView(view,new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
							share_app_icon.setImageResource(R.anim.loading); 
							animationDrawable = (AnimationDrawable)share_app_icon.getDrawable();
							mImageLoader.displayImage(mApp.snapshot_url, share_app_icon, options, new ImageLoadingListener(){
								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									animationDrawable.start();
								}
								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									animationDrawable.stop();
								}
								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
									animationDrawable.stop();
								}
									
								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
									animationDrawable.stop();
								}
									
							});
							share_app_name.setText(mApp.display_name);
							cancel_share_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (shareAppDialog != null) {
										shareAppDialog.dismiss();
									}
								}
							});
							commit_share_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mHandler.obtainMessage(MSG_SHARE_APP, mApp.display_name).sendToTarget();
									currentSharePosition = position;
									if (shareAppDialog != null) {
										shareAppDialog.dismiss();
									}
								}
							});
						}	
					});
					// The download button is hidden for rows already on the device; their subtitle
					// shows the share count.
					vh.game_download_btn.setVisibility(View.GONE);
					vh.game_content.setText("已经有"+mApp.share_cnt+"人分享！");
				}else {
					// Not-downloaded rows show the download count and the download button, and
					// their icon opens the detail screen.
					vh.game_content.setText("已经有"+mApp.download_cnt+"人下载！");
					vh.game_share_btn.setVisibility(View.GONE);
					vh.game_download_btn.setVisibility(View.VISIBLE);
					vh.game_icon.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent("com.sollario.parent.action.intent.GAMEDETAIL");
							if(mIntent != null){
								mIntent.putExtra("app_id", mApp.id);
								mIntent.putExtra("is_share", mApp.is_share);
								mContext.startActivity(mIntent);
							}
						}	
					});
				}
			}

			return convertView;
		}
		
	}
	/**
	 * Adapter over an app list that inflates list-item rows and holds their views in a ViewHolder,
	 * but binds no data to them.
	 */
	private class GameCenterIndexAdapter extends BaseAdapter{
		
		private List<AppBean.Data.App>  appList = null;
		
		public void setAppList(List<AppBean.Data.App> appList) {
			this.appList = appList;
		}
		
		@Override
		public int getCount() {
			return appList == null?0:appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList == null?null:appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			ImageView game_icon;
			TextView game_name;
			TextView game_content;
			Button game_share_btn;
			Button game_download_btn;
		}
		/**
		 * Reuses convertView when given and returns the row as inflated, without filling any
		 * field.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.game_center_list_item,null);

				vh.game_icon = (ImageView)convertView.findViewById(R.id.game_icon);
				vh.game_name = (TextView)convertView.findViewById(R.id.game_name);
				vh.game_content = (TextView)convertView.findViewById(R.id.game_content);
				vh.game_share_btn = (Button)convertView.findViewById(R.id.game_share_btn);
				vh.game_download_btn = (Button) convertView.findViewById(R.id.game_download_btn);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			return convertView;
		}
		
	}
}
