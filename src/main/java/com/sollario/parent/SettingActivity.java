/*
 * Settings screen for sound and vibration toggles, cache clearing, version checks, logout and
 * links to other screens. The two toggles are read from preferences in onCreate and then kept in
 * step with the isOpenSound/isOpenVibration flags by onClick. The version check and the cache
 * clear both finish asynchronously through mHandler: message 40005 carries the server's
 * VersionBean and message 101 ends the clear-cache progress. The service is bound in onResume and
 * unbound in onPause, so mXxService can be non-null only while the screen is in the foreground.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.VersionApi;
import com.sollario.parent.model.VersionBean;
import com.sollario.parent.service.XXService;
import com.sollario.parent.util.DataCleanManager;
import com.sollario.parent.util.PreferenceUtils;

/**
 * 
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SettingActivity.class.getSimpleName();
	private RelativeLayout relativeAbout;        // 关于我们
	private RelativeLayout relativeReplace;      // 版本
	private RelativeLayout relativeClearCache;   // 清除缓存
	private RelativeLayout relativeSetPassword;  // 修改密码
	private Button btnExit;
	private Button btnBack;
	private ImageView btnSetSound;
	private ImageView btnSetVibration;
	/**
	 * Mirrors the "ringtone" preference; onCreate sets it from the stored value and every sound
	 * tap flips it and writes it back.
	 */
	private boolean isOpenSound = false;
	/**
	 * Mirrors the "vibration_list" preference in the same way as isOpenSound.
	 */
	private boolean isOpenVibration = false;
	private RelativeLayout relativeHelp;
	private RelativeLayout relativeTitle;
	private TextView textTitle;
	private ContentResolver mContentResolver;
	private static final String MEDIA_URL="http://media.example/help/rzb_help.mp4";
	private ProgressBar pro;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it stays null until the
	 * asynchronous bind completes, which is why logout checks it first.
	 */
	private XXService mXxService;
	private RelativeLayout relativeHelpOpinion;
	private RelativeLayout relativeHelpPhone;

	/**
	 * unbindService throws IllegalArgumentException for a connection that is not bound, so the
	 * catch logs the case instead of letting onPause crash.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			Log.i(TAG, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	/**
	 * Binding is asynchronous; the service instance arrives later in mServiceConnection.
	 * BIND_AUTO_CREATE starts the service if it is not running.
	 */
	private void bindXMPPService() {
		Log.i(TAG, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XXService.class);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((SollarioApplication) getApplication()).atyList.add(this);
        mContentResolver = getContentResolver();
        relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
        btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
        pro = (ProgressBar) findViewById(R.id.progress_id);
        textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);
        btnSetSound = (ImageView) findViewById(R.id.btn_set_sound);
        btnSetVibration = (ImageView) findViewById(R.id.btn_set_vibration);
        relativeClearCache = (RelativeLayout) findViewById(R.id.relative_clear_cache);
        relativeSetPassword = (RelativeLayout) findViewById(R.id.relative_set_password);
        relativeAbout = (RelativeLayout) findViewById(R.id.relative_about);
        relativeReplace = (RelativeLayout) findViewById(R.id.relative_replace);
        relativeHelp = (RelativeLayout) findViewById(R.id.main_help);
        relativeHelpOpinion = (RelativeLayout) findViewById(R.id.relative_help_opinion_icon);
        relativeHelpPhone = (RelativeLayout) findViewById(R.id.relative_help_phone_icon);
        btnExit = (Button) findViewById(R.id.btn_exit_number);
		relativeHelp.setOnClickListener(this);
		relativeHelpOpinion.setOnClickListener(this);
		relativeHelpPhone.setOnClickListener(this);
        relativeClearCache.setOnClickListener(this);
        relativeSetPassword.setOnClickListener(this);
        relativeAbout.setOnClickListener(this);
        relativeReplace.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSetSound.setOnClickListener(this);
        btnSetVibration.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        textTitle.setText(getString(R.string.setting));
        Log.d(TAG,"--------"+PreferenceUtils.getPrefBoolean(this, "ringtone", false));
        // Icon mapping here must match the sound branch of onClick: stored true gives icon_off,
        // stored false gives icon_on, default false when unset.
        if (PreferenceUtils.getPrefBoolean (this, "ringtone", false)) {
            isOpenSound = true;
            btnSetSound.setImageResource(R.drawable.icon_off);
        } else {
            isOpenSound = false;
            btnSetSound.setImageResource(R.drawable.icon_on);
        }
        // Stored true shows icon_on and false shows icon_off, the same mapping the vibration
        // branch of onClick uses.
        if (PreferenceUtils.getPrefBoolean (this, "vibration_list", false)) {
            btnSetVibration.setImageResource(R.drawable.icon_on);
            isOpenVibration = true;
        } else {
            btnSetVibration.setImageResource(R.drawable.icon_off);
            isOpenVibration = false;
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with bindXMPPService in onResume, so each resume/pause cycle binds and unbinds
		// exactly once.
		unbindXMPPService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindXMPPService();
	}
    @Override
    public void onClick(View v) {
        // Dispatch compares view identity against the fields assigned in onCreate; a view not
        // matched by any branch does nothing.
        if (v == relativeSetPassword) {
            Intent intent = new Intent("com.sollario.parent.action.intent.UPDATEPASSWORD");
            startActivity(intent);
        } else if (v == btnBack) {
            finish();
        } else if (v == btnSetSound) {
            // Each tap inverts the flag, swaps the icon and persists the new value, so reopening
            // the screen shows the same state via onCreate.
            if (isOpenSound) {
                isOpenSound = false;
                btnSetSound.setImageResource(R.drawable.icon_on);
                PreferenceUtils.setPrefBoolean(this,"ringtone",false);
            } else {
                btnSetSound.setImageResource(R.drawable.icon_off);
                PreferenceUtils.setPrefBoolean(this,"ringtone",true);
                isOpenSound = true;
            }
        } else if (v == btnSetVibration) {
            // Same invert, swap icon and persist sequence as the sound toggle, on the
            // "vibration_list" key.
            if(isOpenVibration) {
                isOpenVibration = false;
                btnSetVibration.setImageResource(R.drawable.icon_off);
                PreferenceUtils.setPrefBoolean(this, "vibration_list",false);
            } else {
                PreferenceUtils.setPrefBoolean(this, "vibration_list",true);
                isOpenVibration = true;
                btnSetVibration.setImageResource(R.drawable.icon_on);
            }
        } else if (v == relativeAbout) {
            Intent intent = new Intent("com.sollario.parent.action.intent.USERSCORE");
            startActivity(intent);
        } else if (v == relativeReplace) {  // 版本
            // Result is not returned here; VersionApi reports back to mHandler with message 40005.
            getVersion();
        } else if (v == relativeClearCache) {  // 缓存
            ((SollarioApplication) getApplication ()).operationDBHelper.chatUtil.delete("",new String[] {});
            DataCleanManager.cleanApplicationData (this);
            pro.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed (101,1000);
        } else if (v == btnExit) {
			// Logout runs only when the service is connected; the stored passwords are blanked
			// either way before the login screen opens.
			if(mXxService!=null)
			mXxService.logout();
            // 清除数据
            PreferenceUtils.setPrefString (this,"temppassword","");
            PreferenceUtils.setPrefString (this,"password","");
            Log.d(TAG, "password    " + PreferenceUtils.getPrefString(this,"password",""));
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            // Finishes every activity registered in atyList, including this one, so back from
            // LoginActivity cannot return to logged-in screens.
            for (Activity aty : ((SollarioApplication) getApplication ()).atyList) {
                aty.finish();
            }
        } else if (v == relativeHelp) {
			Intent mIntent=new Intent(Intent.ACTION_VIEW);
		      mIntent.setDataAndType(Uri.parse(MEDIA_URL), "video/*");
			startActivity(mIntent);
				} else if(v == relativeHelpOpinion) {
					startActivity(new Intent(this, SendOptionActivity.class));
		} else if (v == relativeHelpPhone) {
			Intent intent = new Intent("com.sollario.parent.action.intent.PROXYUSERS");
			startActivity(intent);
		}
    }
    /**
     * Receives the bound service; the binder is cast to XXService.XXBinder, so the bind must reach
     * that service's own binder.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((XXService.XXBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregisters the status callback before dropping the reference.
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // A VersionBean with code 1 shows its message in a dialog; any other code opens the
            // download screen with the description, APK URL, app name and version name as extras.
            // A null bean or null data is only logged.
            case 40005:
                VersionBean bean = (VersionBean) msg.obj;
                if (bean != null && bean.data != null) {
                    if (bean.code == 1) {
                        // 最新版本
                        showVersion(bean.message);
                    } else {
                        // 更新版本
                        Intent intent = new Intent("com.sollario.parent.action.intent.DOWNLOAD");
                        intent.putExtra("description", bean.data.description);
                        intent.putExtra("downloadUrl", bean.data.apk_url);
                        intent.putExtra("fileName", bean.data.app_name);
                        intent.putExtra("appVersion", bean.data.app_version_name);
                        startActivity(intent);
                    }
                } else {
                    Log.d(TAG,"bean--" + bean);
                }
                break;
            case 101:
                // Posted by the clear-cache branch of onClick, one second after clearing.
                pro.setVisibility(View.GONE);
                Toast.makeText(SettingActivity.this, "清除完成", Toast.LENGTH_LONG).show();
            default:
                break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void getVersion() {
        String path = getApplicationContext().getPackageResourcePath();
        // Reads this app's own version by parsing its installed APK; if no PackageInfo comes back,
        // no version request is sent.
        PackageInfo info = getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            VersionApi.getVersion(this, mHandler, info.versionName, info.packageName);
        }
    }
    /**
     * Dialog has a message only and no buttons, so it is closed by back or an outside tap.
     */
    private void showVersion(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.show();
    }
}
