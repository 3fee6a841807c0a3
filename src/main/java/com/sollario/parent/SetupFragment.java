/*
 * Profile tab of the parent account: shows the stored name with a parent suffix, the account
 * number and the avatar, plus a grid of seven entries that open other screens. The avatar is
 * looked up in the shared memory cache, then in a file in the cache directory named after the
 * account, and otherwise fetched by a VCardTask. Profile fields are filled only when mHandler
 * receives message 30002 and are then forwarded to ModifyProfileActivity by the edit button. A
 * "finish.activity" broadcast sends the user back to login, and the service is bound and unbound
 * with onResume and onPause as in SettingActivity.
 */
package com.sollario.parent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollario.parent.adapter.CollectListAdapter;
import com.sollario.parent.model.ParentsProfileBean;
import com.sollario.parent.service.XXService;
import com.sollario.parent.util.FontUtil;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.StorageUtils;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.io.File;

/**
 * 
 * 设置布局
 * 
 */
public class SetupFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG = SetupFragment.class.getSimpleName();
	private View rootView;
	private String number, name;
	private CollectListAdapter collectListAdapter;
	private ImageButton imageChange;
	private GridView gvHomeList;
	private ImageButton imagePhoto;
	private TextView textUserName;
	private TextView textUserNumber;
	/**
	 * Read once in onCreate from "real_account"; onResume and message 30002 may shorten it in
	 * place to the part before "/".
	 */
	private String loginMobile;
	/**
	 * The profile fields below stay null until message 30002 arrives, so the edit button forwards
	 * nulls before then.
	 */
	private ParentsProfileBean parentsProfileBean;
	private String birthday;
	private String signature;
	private String provinceName;
	private String countyName;
	private String cityName;
	private String address;
	private String gender_type;
	private String userId;
	/**
	 * Shared singleton cache keyed by the account string, so an avatar loaded here is also visible
	 * to other users of ImageCache.
	 */
	private ImageCache imageCache = ImageCache.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the options-menu callbacks run; both of them only delegate to the superclass.
		setHasOptionsMenu(true);
		loginMobile = PreferenceUtils.getPrefString(getActivity(),
				"real_account", "");
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish.activity");
		// Registered on the host activity here and unregistered in onDestroy; the two calls must
		// stay paired or the receiver leaks.
		getActivity().registerReceiver(broadcast, filter);
	}
	/**
	 * On "finish.activity", opens LoginActivity and finishes the host activity, which removes this
	 * fragment with it.
	 */
	public BroadcastReceiver broadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "comeint");

			Intent intents = new Intent();
			intents.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivity(intents);

			getActivity().finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		bindXMPPService();
		// Suffix depends on the "gender" preference: "1" appends 爸爸, "0" appends 妈妈, anything else
		// leaves the name as is; for example "X" with gender "1" shows "X爸爸".
		name = PreferenceUtils.getPrefString(getActivity(),
				"name", "");
		if (PreferenceUtils.getPrefString(getActivity(), "gender", "").equals("1")) {
			name = name + "爸爸";	
		} else if (PreferenceUtils.getPrefString(getActivity(), "gender", "").equals("0")) {
			name = name + "妈妈";	
		}
		textUserName.setText(name);
		// An account ending in "j" is shown up to its first "j": "13800j" displays as "13800".
		if (loginMobile.endsWith("j")) {
			textUserNumber
			.setText("注册账号："	+ loginMobile.substring (0, loginMobile.indexOf("j")));
		} else {
			textUserNumber.setText("注册账号：" + loginMobile);
		}

		// 头像
		if (loginMobile != null) {
			if (loginMobile.contains("/")) {
				loginMobile = loginMobile.split("/")[0];
			}
			Bitmap bitmap = imageCache.getBitmapFromMemCache(loginMobile);
			Log.d(TAG,"bitmap--" + bitmap);
			if (bitmap != null) {
				imagePhoto.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap1 = BitmapFactory.decodeFile(StorageUtils
						.getCacheDirectory(getActivity()).getPath()
						+ File.separator + loginMobile);
				// A decoded file is put into the memory cache so the next resume skips the disk
				// read.
				if (bitmap1 != null) {
					imageCache.addBitmapToMemoryCache(loginMobile, bitmap1);
					imagePhoto.setImageBitmap(bitmap1);
				} else {
					bitmap1 = BitmapFactory.decodeFile(StorageUtils
							.getCacheDirectory(getActivity()).getPath()
							+ File.separator + loginMobile);
					if (bitmap1 != null) {
						imageCache.addBitmapToMemoryCache(loginMobile,
								bitmap1);
						imagePhoto.setImageBitmap(bitmap1);
					}
					// Started whenever the memory cache and the first file read both miss, even if
					// the second read found a bitmap; it loads by the value from
					// XMPPHelper.splitJidAndServer.
					new VCardTask(getActivity(), loginMobile, imagePhoto)
							.execute(XMPPHelper.splitJidAndServer(loginMobile));
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		unbindXMPPService();
	}
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy while getActivity() still returns the host.
		getActivity().unregisterReceiver(broadcast);
		super.onDestroy();
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Refreshes the avatar from the memory cache or a VCardTask, then copies the profile
			// from the ParentsProfileBean in msg.obj.
			case 30002:
				if (loginMobile != null) {
					if (loginMobile.contains("/")) {
						loginMobile = loginMobile.split("/")[0];
					}
					Bitmap bitmap = imageCache.getBitmapFromMemCache(loginMobile);
					if (bitmap != null) {
						imagePhoto.setImageBitmap(bitmap);
					} else {
						new VCardTask(getActivity(), loginMobile, imagePhoto).execute(XMPPHelper
								.splitJidAndServer(loginMobile));
					}
				}
				parentsProfileBean = (ParentsProfileBean) msg.obj;
				if (parentsProfileBean != null && parentsProfileBean.data != null) {
					// Null strings become "" so later extras are never null once a profile has
					// arrived; birthDate is formatted as yyyy-MM-dd by TimeUtils.
					name = parentsProfileBean.data.name != null ? parentsProfileBean.data.name : "";
					number = parentsProfileBean.data.login_name != null  ?  parentsProfileBean.data.login_name: "";
					birthday = TimeUtils.getDateFromLong("yyyy-MM-dd", parentsProfileBean.data.birthDate);
					signature = parentsProfileBean.data.signature != null ? parentsProfileBean.data.signature : "";
					provinceName = parentsProfileBean.data.province_name != null ? parentsProfileBean.data.province_name : "";
					cityName = parentsProfileBean.data.city_name != null ? parentsProfileBean.data.city_name : "";
					countyName = parentsProfileBean.data.district_name != null ? parentsProfileBean.data.district_name : "";
					address = parentsProfileBean.data.location_name != null ? parentsProfileBean.data.location_name : "";
					userId = parentsProfileBean.data.id != null ? parentsProfileBean.data.id : "";
					gender_type = parentsProfileBean.data.gender != null ? parentsProfileBean.data.gender : "";
					textUserName.setText(name);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused when the fragment's view is recreated; it is
		// detached from any old parent first because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_setup_list, container,
					false);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		new FontUtil(getActivity());
		collectListAdapter = new CollectListAdapter(getActivity());
		textUserName = (TextView) rootView.findViewById(R.id.text_user_name);
		textUserNumber = (TextView) rootView.findViewById(R.id.text_user_number);
		imageChange = (ImageButton) rootView.findViewById(R.id.image_change);
		imagePhoto = (ImageButton) rootView.findViewById(R.id.image_photo);
		gvHomeList = (GridView) rootView.findViewById(R.id.gv_home_list);
		gvHomeList.setAdapter(collectListAdapter);
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		mDisplay.getWidth();
		imageChange.setOnClickListener(this);
		gvHomeList.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		 // Forwards the profile fields most recently received through message 30002 to the edit
		 // screen.
		 if (v == imageChange) {
			 Intent intent = new Intent(getActivity(),ModifyProfileActivity.class);
			 intent.putExtra("name", name);
			 intent.putExtra("gender_type", gender_type);
			 intent.putExtra("birthday", birthday);
			 intent.putExtra("signature", signature);
			 intent.putExtra("provinceName", provinceName);
			 intent.putExtra("cityName", cityName);
			 intent.putExtra("countyName", countyName);
			 intent.putExtra("address", address);
			 intent.putExtra("userId", userId);
			 getActivity().startActivity(intent);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = null;
		switch (position) {
		case 0:
			mIntent = new Intent(getActivity(), UserCircleActivity.class);
			mIntent.putExtra("myClass", 100);
			break;
		case 1:
			mIntent = new Intent(getActivity(), UserCollectActivity.class);
			break;
		case 2:
			mIntent = new Intent(getActivity(), ChildrenListActivity.class);
			break;
		case 3:
			mIntent = new Intent(getActivity(), SollarioActivity.class);
			break;
		case 4:
			mIntent = new Intent(getActivity(), MyOrderFormActivity.class);
			break;
		case 5:
			mIntent = new Intent(getActivity(), SettingActivity.class);
			break;
		case 6:  // 帮助与反馈
			mIntent = new Intent(getActivity(), HelpAndFedBackActivity.class);
			break;
		default:
			break;
		}
		if (mIntent != null) {
			getActivity().startActivity(mIntent);
		}
	}
	private XXService mXxService;
	/**
	 * Same guard as in SettingActivity: unbinding a connection that is not bound throws
	 * IllegalArgumentException, which is logged.
	 */
	private void unbindXMPPService() {
		try {
			getActivity().unbindService(mServiceConnection);
			Log.i(TAG, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	/**
	 * Binds through the host activity, so the binding lives in that activity's context until
	 * onPause unbinds it.
	 */
	private void bindXMPPService() {
		Log.i(TAG, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(getActivity(), XXService.class);
		getActivity().bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}
	/**
	 * Holds the service only while connected; onServiceDisconnected unregisters the status
	 * callback before clearing the reference.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};
}
