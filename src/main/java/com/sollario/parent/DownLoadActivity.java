/*
 * Runs an app update: it reads the version, description, URL and file name from the intent, then
 * starts a download through DownloadManagerUtil when the user asks. DownloadManagerUtil reports to
 * mHandler with MSG_PROGRESS messages. pollRunnable asks it for a report every POLL_INTERVAL for
 * as long as the downloading flag is set. showProgress turns each report into bar and text
 * updates. On success it marks the file downloaded and hands it to the installer. The downloading
 * and downloaded flags are the shared state that decides what the two buttons do and whether
 * progress messages are used at all.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.util.DownloadManagerUtil;

import java.io.File;

/**
 * App update screen: shows the new version and its description, downloads the APK through the
 * system DownloadManager with progress, then offers to install it. Extras: appVersion,
 * description, downloadUrl, fileName.
 */
public class DownLoadActivity extends Activity implements View.OnClickListener {

	/**
	 * mHandler acts only on this what; arg1 is bytes so far, arg2 the total and obj the
	 * DownloadManager status, as showProgress reads them.
	 */
	private static final int MSG_PROGRESS = 10025;
	/** How often the download's bytes and status are read again, in ms. */
	private static final long POLL_INTERVAL = 500;
	/** Public folder (under external storage) the APK is saved in. */
	private static final String FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;

	private TextView textVersion;
	private TextView textDescription;
	private ProgressBar progressBar;
	private TextView textProgress;
	private Button btnDownload;
	private Button btnCancel;

	private String downloadUrl;
	private String fileName;
	private DownloadManagerUtil downloadUtil;
	/**
	 * True from startDownload until success, failure, cancel or onDestroy; it gates both the poll
	 * loop and showProgress.
	 */
	private boolean downloading = false;
	/**
	 * Once true, the download button installs instead of downloading again.
	 */
	private boolean downloaded = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				// obj must hold an Integer status; it is unboxed into showProgress's int
				// parameter.
				showProgress(msg.arg1, msg.arg2, (Integer) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/** DownloadManagerUtil posts progress only when asked, so it is asked on a timer. */
	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop ends by itself once the flag is cleared, because the runnable only reposts
			// while it is set.
			if (downloading) {
				downloadUtil.updateView();
				mHandler.postDelayed(this, POLL_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download);

		textVersion = (TextView) findViewById(R.id.text_app_version);
		textDescription = (TextView) findViewById(R.id.text_description);
		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		textProgress = (TextView) findViewById(R.id.text_download_progress);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnCancel = (Button) findViewById(R.id.btn_download_cancel);

		Intent intent = getIntent();
		String appVersion = intent.getStringExtra("appVersion");
		String description = intent.getStringExtra("description");
		downloadUrl = intent.getStringExtra("downloadUrl");
		fileName = intent.getStringExtra("fileName");

		// A missing version leaves the label on its own instead of appending the text "null".
		textVersion.setText(getString(R.string.download_version) + (appVersion == null ? "" : appVersion));
		textDescription.setText(description == null ? "" : description);

		btnDownload.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One button does two jobs: install after a finished download, start one otherwise, and
		// nothing while a download runs.
		if (v == btnDownload) {
			if (downloaded) {
				install();
			} else if (!downloading) {
				startDownload();
			}
		} else if (v == btnCancel) {
			if (downloading) {
				// The flag is cleared first so that any progress message still queued is dropped
				// by showProgress's guard.
				downloading = false;
				downloadUtil.stopDownLoad();
				Toast.makeText(this, R.string.download_cancel_str, Toast.LENGTH_SHORT).show();
			}
			// The screen closes on cancel whether or not a download was running.
			finish();
		}
	}

	private void startDownload() {
		// With no URL or name nothing starts and no state changes, so the button stays usable.
		if (downloadUrl == null || fileName == null) {
			Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// An older file of the same name would make DownloadManager save under another name.
		File old = getApkFile();
		if (old.exists()) {
			old.delete();
		}
		downloadUtil = new DownloadManagerUtil(this, mHandler, FOLDER_NAME, downloadUrl, fileName);
		downloadUtil.startDownLoad();
		// startDownLoad also reports the previous download's state; only the new one counts.
		mHandler.removeMessages(MSG_PROGRESS);
		// This must be set before the poll is posted and before reports arrive, since both the
		// runnable and showProgress return early without it.
		downloading = true;
		btnDownload.setEnabled(false);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		textProgress.setVisibility(View.VISIBLE);
		textProgress.setText(R.string.download_begin_str);
		// The first poll runs on the next turn of the main loop, then every 500 ms.
		mHandler.post(pollRunnable);
	}

	private void showProgress(int current, int total, int status) {
		if (!downloading) {
			return;
		}
		// Success stops the loop through the flag, switches the button to install and opens the
		// installer straight away.
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			downloading = false;
			downloaded = true;
			progressBar.setProgress(100);
			textProgress.setText(R.string.download_ok_str);
			btnDownload.setText(R.string.download_install);
			btnDownload.setEnabled(true);
			install();
		} else if (status == DownloadManager.STATUS_FAILED) {
			// downloaded stays false, so tapping the re-enabled button starts a fresh download.
			downloading = false;
			textProgress.setText(R.string.download_failed);
			btnDownload.setEnabled(true);
		} else if (total > 0) {
			// The product is computed in long so large files don't overflow int: 30,000,000 of
			// 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50. A negative current is
			// counted as 0.
			progressBar.setProgress((int) (100L * Math.max(current, 0) / total));
			textProgress.setText(DownloadManagerUtil.getAppSize(Math.max(current, 0)) + "/"
					+ DownloadManagerUtil.getAppSize(total) + "  "
					+ DownloadManagerUtil.getNotiPercent(current, total));
		} else if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_PAUSED) {
			textProgress.setText(R.string.download_waiting);
		}
	}

	private File getApkFile() {
		// Both the cleanup before a download and install use this path, so the two always agree on
		// the file.
		return new File(Environment.getExternalStoragePublicDirectory(FOLDER_NAME), fileName);
	}

	/** Hands the APK to the package installer. */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
		// NEW_TASK makes the installer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The download itself goes on in DownloadManager; only the polling stops.
		downloading = false;
		// This drops both the queued poll and any queued progress reports.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
