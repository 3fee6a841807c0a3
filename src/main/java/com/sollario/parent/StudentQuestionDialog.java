/*
 * Records a spoken answer from the microphone into a temporary AAC file, uploads it, and returns
 * the file id and recording length as the activity result. The first tap on the voice button
 * starts recording and a five-minute countdown. A second tap, or the countdown ending, stops the
 * recorder and uploads the file. The upload reply comes back through the UploadFileJNI callback
 * onResult. isSend chooses which branch a tap takes, and onDestroy releases the timer, player,
 * recorder and native upload, and deletes the temporary file.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.education.jni.UploadFileJNI;
import com.sollario.parent.api.UploadFileApi;
import com.sollario.parent.model.FileBean;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.widget.SollarioDialog;

import java.io.File;
import java.io.IOException;

/**
 * 功能：回答问题
 */
public class StudentQuestionDialog extends Activity implements View.OnClickListener,
		UploadFileJNI.OnUploadCallback {
	private static final String TAG = StudentQuestionDialog.class
			.getSimpleName();
	public Button btnVoice;
	public Button btnCancel;
	public TextView tvTime; //倒计时的时间
	private int question_id;
	private int questionType;

	public boolean  isCheckText = true;
	public boolean isCheckVioce = false;
	/**
	 * True from the start of a recording until it is stopped, either by a tap or by the countdown
	 * ending.
	 */
	private boolean isSend = false;//是否正在录制
	private boolean  isCheck = true;
	private boolean isShow = false;

	private String mDiscussText;
	private String  mDiscussVoice;
	private int mCourseId;
	private int  mDiscussType;
	private String mHomeworkId;
	private String mDate;
	private CountDownTimer checkDownTimer;
	private CountDownTimer  downTimer; //录制倒计时
	private SollarioDialog pd;
	private String userId;

	/**
	 * Set when the countdown starts. recordTime is the milliseconds since then, refreshed once a
	 * second, so it lags by up to one second.
	 */
	private long startTime;
	private static final int RECORD_TIME_REFRESH = 1; //倒计时的刷新
	private static final int SEND_FILE_RESPONSE = 2;
	private MediaPlayer mRecordPlayer = null;
	private File recordAudioFile = null;
	private String strAudioFile = "audio-message";
	private String recordPath = Environment.getExternalStorageDirectory()
			+ "/sollarioInfo";
	private MediaRecorder mMediaRecorder = null;
	private AnimationDrawable animationDrawable = null;
	private	long recordTime = 0;

	/**
	 * RECORD_TIME_REFRESH is posted by startRecord once the recorder has started, so the countdown
	 * begins on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECORD_TIME_REFRESH:
				startTime = System.currentTimeMillis();
				startDwonTime();
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_question_dialog);

		tvTime = (TextView) findViewById(R.id.text_answer_time);//录制时间
		btnVoice = (Button) findViewById(R.id.btn_dialog_voice);//发送语音
		btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);//取消
		mRecordPlayer = new MediaPlayer();

		btnVoice.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Registers this activity as the upload callback; the native side is released in
		// onDestroy.
		UploadFileJNI.setOnUploadCallback(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public void onClick(View v) {
		if (v == btnVoice) {
			// The timer is cancelled before the recorder stops, so onFinish cannot upload a second
			// copy. A failed stop deletes and nulls the file, so nothing is uploaded.
			if (isSend) { // 录制完成发送本地语音
				isSend = false;
				btnVoice.setText("录制");
				downTimer.cancel();
				stopMediaRecorder();
				if (recordAudioFile != null) {
					startDialog();
					UploadFileApi.uploadFile(recordAudioFile.getAbsolutePath(), 5);
				}
			} else { // 录制语音
				isSend = true;
				// isSend is set before recording because a failure resets it. For example, if
				// startRec throws, isSend becomes false and the button keeps showing "录制".
				startRecord();
				btnVoice.setText(isSend ? "发送" : "录制");
			}
		} else if (v == btnCancel) {//点击取消
			finish();
		}
	}

	@Override
	public void onProcess(String value) {

	}

	// /////////////////////////////////////上传语音文件////////////////////////////////////////////////
	@Override
	public void onResult(String value) { //接口调用成功返回
		// A null bean closes the sending dialog and leaves the activity open. On success the temporary
		// file is deleted before returning.
		Log.d(TAG, "value="+value);
		FileBean mFileBean = JsonParser.fromJsonObject(value, FileBean.class);
		if (mFileBean == null) {
			Log.d(TAG, "file bean null");
			closeDialog();
		} else {
			closeDialog();
			String file_id = mFileBean.data.file_id;
			String user_id = mFileBean.data.user_id;
			Log.d(TAG,"file_id="+file_id);
			if (recordAudioFile != null) {
				recordAudioFile.delete();
			}
			Intent intent  = new Intent();
			intent.putExtra("record_time",recordTime);
			Log.d(TAG,"recordTime="+recordTime);
			intent.putExtra("file_id",file_id);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Shows a fresh sending dialog on each call; closeDialog dismisses it.
	 */
	private void startDialog() {
		if (pd != null) {
			pd = null;
		}
		if (pd == null) {
			pd = new SollarioDialog(this);
			pd.setDialogTextResource(R.string.sending);
			pd.show();
		}
	}

	private void closeDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Message 1 is RECORD_TIME_REFRESH, which starts the countdown.
	 */
	private void startRecord() { //开始录制
		try {
			stopMediaPlayer();
			startRec();
			mHandler.sendEmptyMessage(1);

		} catch (Exception e) {

			e.printStackTrace();
			// Releases a recorder that was created but failed during setup.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			isSend = false;
		}
	}

	/**
	 * stop() throws when no valid audio was captured, and the partial file is removed. The
	 * recorder is released in every case.
	 */
	private void stopMediaRecorder() { //停止录制
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
			}
		} catch (Exception e) {
			Log.e(TAG, "stop failed");
			if (recordAudioFile != null) {
				recordAudioFile.delete();
				recordAudioFile = null;
			}
		} finally {
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	private void stopMediaPlayer() { //停止播放
		if (mRecordPlayer != null && mRecordPlayer.isPlaying()) {
			mRecordPlayer.stop();
			mRecordPlayer.release();
			mRecordPlayer = null;
		}
	}

	private void startDwonTime() { //开始计时
		// 300000 ms is five minutes with a tick each 1000 ms; the label shows the remaining time
		// as minutes and seconds.
		downTimer = new CountDownTimer(300000, 1000) {

			public void onTick(long millisUntilFinished) {
				recordTime = System.currentTimeMillis() - startTime;
				tvTime.setText("录制时间:"+TimeUtils.getTimeStrMMSS(millisUntilFinished));
			}

			// Unlike the button path, the upload here shows no sending dialog.
			public void onFinish() {
				isSend = false;
				btnVoice.setText("录制");
				stopMediaRecorder();
				if (recordAudioFile != null) {
					UploadFileApi.uploadFile(recordAudioFile.getAbsolutePath(), 5);
				}
			}
		};
		downTimer.start();
	}

	/**
	 * Prepares the player with the recorded file. An IOException is only logged, which leaves the
	 * player unprepared.
	 */
	private void initRecordPlayer() {
		if (mRecordPlayer == null)
			mRecordPlayer = new MediaPlayer();
		try {
			if (recordAudioFile != null) {
				mRecordPlayer.reset();
				mRecordPlayer.setDataSource(recordAudioFile.getPath());
				mRecordPlayer.prepare();
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * start() on an unprepared player throws IllegalStateException, which is caught here.
	 */
	private void startRecordPlayer() {
		if (mRecordPlayer != null) {
			try {
				mRecordPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mkdir creates only the last directory level. The temp file name starts with "audio-message",
	 * gets a generated middle part and ends in ".aac".
	 */
	private void startRec() throws IOException {
		File filePath = new File(recordPath);
		if (!filePath.exists()) {
			filePath.mkdir();
		}

		recordAudioFile = File.createTempFile(strAudioFile, ".aac", filePath);
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs the source set before the format, and the format before the encoder,
		// bit rate, rate and output file. prepare() must come before start().
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置录制的音频编码为AAC
		// 64 * 1024 is 65536 bits per second at a 44100 Hz sample rate.
		mMediaRecorder.setAudioEncodingBitRate(64 * 1024);
		mMediaRecorder.setAudioSamplingRate(44100);
		mMediaRecorder.setOutputFile(recordAudioFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downTimer != null) {
			downTimer.cancel();
		}
		// stopMediaPlayer only releases a playing player, so the next block releases one that is
		// idle.
		stopMediaPlayer();
		if (mRecordPlayer != null) {
			mRecordPlayer.release();
			mRecordPlayer = null;
		}
		stopMediaRecorder();
		UploadFileJNI.uploadRelease();
		// Deletes the temporary recording whether or not it was uploaded.
		if (recordAudioFile != null) {
			recordAudioFile.delete();
		}
	}

}
