/*
 * Shows a splash animation, then sends the user to one of three places: the login screen, an
 * update download screen, or the main tab screen. onResume either asks for a version check, when
 * the "isupdate" preference is 0, or goes straight to login(). The handler's cases 40005 and 40006
 * carry that outcome. login() either schedules the login screen or starts and binds the chat
 * service, whose connection callback logs in with stored credentials. After authentication,
 * gotoMainAct requests the child groups and then the children list (cases 7 and 30007), which fill
 * the children provider and per-child databases before FragmentTabActivity opens.
 */
package com.sollario.parent;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.api.VersionApi;
import com.sollario.parent.model.ChildGroupList;
import com.sollario.parent.model.ChildGroupListBean;
import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.model.ChildrenListBean.ChildrenInfo;
import com.sollario.parent.model.VersionBean;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.service.IConnectionStatusCallback;
import com.sollario.parent.service.XXService;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity implements
		IConnectionStatusCallback {
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Null until the service binds and again after it disconnects.
	 */
	private XXService mXxService;

	private ContentResolver mContentResolver;

	private AnimationDrawable animationDrawable;

	/**
	 * Holds the "isupdate" preference read in onResume; 0 means a version check is still wanted.
	 */
	private int type = 0;

	private String account;
	private String password;

	/**
	 * On connect this activity is registered for status callbacks. If the service is not yet
	 * authenticated, it logs in with the stored "real_account" and "password" and success arrives
	 * later through connectionStatusChanged; otherwise the main flow starts at once.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			// 注册回调接口
			mXxService.registerConnectionStatusCallback(SplashActivity.this);
			if (!mXxService.isAuthenticated()) {
				account = PreferenceUtils.getPrefString(SplashActivity.this,
						"real_account", "");
				password = PreferenceUtils.getPrefString(SplashActivity.this,
						"password", "");
				RestClient.sUserId = account;

				if (mXxService!=null) {
					mXxService.Login(account, password);
				}else {
					startActivity(new Intent(SplashActivity.this,
							LoginActivity.class));
					SplashActivity.this.finish();
				}
			} else {
				mHandler.post(gotoMainAct);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	/**
	 * Dispatches replies by what: 0 opens login, 40005 is a version reply, 40006 proceeds to
	 * login, 7 carries child groups, and 30007 carries the children list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				startActivity(new Intent(SplashActivity.this,
						LoginActivity.class));
				SplashActivity.this.finish();
				break;
			case 40005:
				VersionBean bean = (VersionBean) msg.obj;
				if (bean != null) {
					// Code 1 means no update is needed. Otherwise, with data present, "isupdate"
					// is set to 1 and DownLoadActivity opens while this activity stays alive; when
					// it resumes, onResume sees type 1 and calls login() instead of checking the
					// version again.
					if (bean.code == 1) {
						login();
					} else {
						if (bean.data != null) {
							PreferenceUtils.setPrefInt(SplashActivity.this,
									"isupdate", 1);
							Intent mIntent = new Intent(SplashActivity.this,
									DownLoadActivity.class);
							mIntent.putExtra("description",
									bean.data.description);
							mIntent.putExtra("downloadUrl", bean.data.apk_url);
							mIntent.putExtra("fileName", bean.data.app_name);
							mIntent.putExtra("appVersion",
									bean.data.app_version_name);
							startActivity(mIntent);
						}
					}
				}
				break;
			case 40006:
				login();
				break;
			case 7:// 家庭成员
				ChildGroupListBean groupBean = (ChildGroupListBean) msg.obj;
				// Each group name plus the conference suffix becomes a room address; the list is
				// stored on the application and a broadcast announces it.
				if (groupBean != null && groupBean.data.records != null) {
					List<String> groupName = new ArrayList<String>();
					for (ChildGroupList info : groupBean.data.records) {
						// A group whose name repeats is listed once; it overwrites the earlier
						// child_id stored under that name.
						if (!groupName.contains(info.name + "@conference.chat.example")) {
							groupName.add(info.name + "@conference.chat.example");
						}
						PreferenceUtils.setPrefLong(SplashActivity.this,
								info.name, info.child_id);
					}
					((SollarioApplication) getApplication()).setGroupList(groupName);
					sendBroadcast(new Intent("com.sollario.parent.action.intent.MULTI_USER_CHAT_INIT"));
				}
				// The children list is requested even when no groups arrived.
				ParentsProfileApi.getChildrenList(SplashActivity.this, mHandler);
				break;
			case 30007:
				ChildrenListBean info = (ChildrenListBean) msg.obj;
				if (info != null && info.data != null
						&& info.data.childrenList != null) {

					// The provider is queried once per child, but an empty provider makes
					// addChildToDB insert the whole list. With three children and an empty
					// provider, the first pass inserts all three and the next two passes find rows
					// and insert nothing.
					for (int i = 0; i < info.data.childrenList.size(); i++) {
						ChildrenInfo child = info.data.childrenList.get(i);
						Cursor cursor = mContentResolver.query(
								ChildrenProvider.CONTENT_URI, null, null, null,
								null);
						if (!cursor.moveToNext()) {
							addChildToDB(info.data.childrenList);
						}
						cursor.close();
						// Each child gets a directory databases/<account>/<childId> under the
						// app's data directory and a database file <childId>.db. It is created
						// only when missing, and its helper is kept in DBMap under the child id
						// string.
						File file = new File("/data/data/"
								+ getPackageName()
								+ "/databases/"
								+ PreferenceUtils.getPrefString(
										SplashActivity.this,
										"account", "") + "/"
								+ child.id);
						if (!file.exists()) {
							file.mkdirs();//如果不存在，创建文件夹
						}
						
						DBHelper DBHelper = new DBHelper(SplashActivity.this,
								file.getAbsolutePath(), child.id + ".db");
						if (!new File("/data/data/" + getPackageName()
								+ "/databases/"
								+ PreferenceUtils.getPrefString(
										SplashActivity.this,
										"account", "") + "/"
								+ child.id + "/" + child.id + ".db").exists()) {
							DBHelper.createDB();
						}
						((SollarioApplication) getApplication()).DBMap.put(
								String.valueOf(child.id), DBHelper);
					}
					// The active child comes from RestClient.childrenId, or from the "children"
					// preference when that gives "0". For example, childrenId 0 leads to the
					// preference lookup. operationDBHelper stays null when DBMap has no entry for
					// that id.
					String childId = "" + RestClient.childrenId;
					if ("".equals(childId) || childId.length() <= 0
							|| "0".equals(childId))
						childId = String.valueOf(PreferenceUtils.getPrefLong(
								SplashActivity.this, "children", 0));
					((SollarioApplication) getApplication()).operationDBHelper = ((SollarioApplication) getApplication()).DBMap
							.get(childId);
				}
				// The main screen opens even when the children list was absent.
				startActivity(new Intent(SplashActivity.this,
						FragmentTabActivity.class));
				SplashActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Inserts one provider row per child with a zero message count and empty remarks; duplicates
	 * are not checked here.
	 */
	private void addChildToDB(List<ChildrenInfo> info) {
		for (int i = 0; i < info.size(); i++) {
			ChildrenInfo child = info.get(i);
			ContentValues map = new ContentValues();
			map.put("child_id", child.id);
			map.put("name", child.name);
			map.put("login_name", child.login_name);
			map.put("icon_url", child.avatar_url);
			map.put("msg_number", 0);
			map.put("remarks", "");
			mContentResolver.insert(ChildrenProvider.CONTENT_URI, map);
		}
	}

	/**
	 * Posted by login() with a one-second delay when no temporary password is stored.
	 */
	Runnable gotoLoginAct = new Runnable() {

		public void run() {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			SplashActivity.this.finish();
		}
	};
	/**
	 * Unregisters the status callback so later connection changes do not rerun this, then requests
	 * child groups for the stored "account" with replies going to mHandler.
	 */
	Runnable gotoMainAct = new Runnable() {

		public void run() {
			if (mXxService != null)
				mXxService.unRegisterConnectionStatusCallback();
			ChildQuestionDynamicApi.getChildGroup(SplashActivity.this, mHandler,
					PreferenceUtils.getPrefString(SplashActivity.this,
							"account", ""));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_view);
		mContentResolver = getContentResolver();
		ImageView ivOpenAnim = (ImageView) findViewById(R.id.iv_open_anim);
		ivOpenAnim.setImageResource(R.anim.open_anim);
		animationDrawable = (AnimationDrawable) ivOpenAnim.getDrawable();
		animationDrawable.start();
		ImageView imageViewVjiao = (ImageView) findViewById(R.id.login_img_vjiao);
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(1000);
		animationSet.addAnimation(mAlphaAnimation);
		imageViewVjiao.startAnimation(animationSet);

		// onResume does nothing while NetUtil reports state 0, so this call is the only action
		// taken then.
		if (NetUtil.getNetworkState(this) == 0) {
			NetUtil.setNetworkMethodSecond(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dropping the binding on pause means a resumed activity binds again through login().
		unbindXMPPService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResumeonResumeonResumeonResume");
		// Also runs after returning from DownLoadActivity.
		if (NetUtil.getNetworkState(this) != 0) {
			type = PreferenceUtils.getPrefInt(SplashActivity.this,
					"isupdate", 0);
			Log.d(TAG, "type===" + type);
			if (type == 0) {
				getVersion();
			} else {
				login();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending posts so they cannot start activities after this one is destroyed.
		if (gotoMainAct != null)
			mHandler.removeCallbacks(gotoMainAct);
		gotoMainAct = null;
		if (gotoLoginAct != null) {
			mHandler.removeCallbacks(gotoLoginAct);
			gotoMainAct = null;
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			Log.i(SplashActivity.class.getName(), "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			Log.e(SplashActivity.class.getName(), "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		Log.i(SplashActivity.class.getName(), "[SERVICE] bind");
		Intent mServiceIntent = new Intent(this, XXService.class);

		// The two flags are distinct bits, so adding them equals OR-ing them; BIND_AUTO_CREATE
		// creates the service if it is not running.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
				+ Context.BIND_DEBUG_UNBIND);
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// Only state 0 is acted on; any other state leaves the splash showing.
		if (connectedState == 0) {// 登录成功
			mHandler.post(gotoMainAct);
		}
	}

	/**
	 * 获取版本号
	 */
	private void getVersion() {
		// Reads the version from the installed APK file; when that yields null, no request is sent
		// and the splash stays until something else moves on.
		String apkPath = getApplicationContext().getPackageResourcePath();
		PackageInfo pInfo = getPackageManager().getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (pInfo != null) {
			VersionApi.getVersion(SplashActivity.this, mHandler,
					pInfo.versionName, pInfo.packageName);
		}
	}

	/**
	 * 登录操作
	 */
	private void login() {
		// 创建聊天文件目录
		StorageUtils.getIndividualCacheDirectory(this, "chatfiles");
		// This local shadows the password field. An empty "temppassword" means the user must sign
		// in again. Otherwise the service is started before binding.
		String password = PreferenceUtils.getPrefString(SplashActivity.this,
				"temppassword", "");
		if (TextUtils.isEmpty(password)) {
			mHandler.postDelayed(gotoLoginAct, 1000);// 登录界面
		} else {
			// 开启后台服务
			this.startService(new Intent(this, XXService.class));
			bindXMPPService();
		}
	}
}
