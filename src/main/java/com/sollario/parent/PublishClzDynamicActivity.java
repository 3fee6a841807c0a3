/*
 * Lets a user compose a short text and optionally attach pictures or one audio clip, then publish
 * it through one of several API helpers chosen by the "type" intent extra. Picture paths live in
 * the static Bimp.drr and Bimp.bmp lists, which the grid, the pickers and the sketch flow all add
 * to; onDestroy clears them. A text-only send calls the API at once, while an attached send zips
 * the pictures (or takes the audio file) and starts UploadFileApi.uploadFile. The JNI callbacks
 * onProcess and onResult feed progress and the returned file id into mHandler, which then calls
 * the same API with that id. The handler's result cases close the dialogs and, on success, finish
 * with a refresh result.
 */
package com.sollario.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.education.jni.UploadFileJNI;
import com.unipolar.sketch.SketchActivity;
import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.api.DeployCommentApi;
import com.sollario.parent.api.PublishClzDynApi;
import com.sollario.parent.api.PublishHomeWorkResourceApi;
import com.sollario.parent.api.UploadFileApi;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.SubmitHomeworkBean;
import com.sollario.parent.model.UploadFile;
import com.sollario.parent.model.UploadFileInfo;
import com.sollario.parent.photoselect.PhotoActivity;
import com.sollario.parent.photoselect.adapter.PhotoGridAdapter;
import com.sollario.parent.photoselect.utils.Bimp;
import com.sollario.parent.photoselect.utils.ZipControl;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.widget.CameraOprate;
import com.sollario.parent.widget.PublishProgressDialog;
import com.sollario.parent.widget.SollarioDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements UploadFileJNI.OnUploadCallback so that the native uploader can report progress and
 * results back here; onCreate registers this instance with UploadFileJNI.setOnUploadCallback.
 */
public class PublishClzDynamicActivity extends Activity implements View.OnClickListener, UploadFileJNI.OnUploadCallback{

	private static final String TAG = PublishClzDynamicActivity.class.getSimpleName();
	private Context mContext;
	private Button actionbar_back_btn;	// 退出按钮
	private TextView actionbar_title;		// 返回标题
	private Button actionbar_menu_btn;	// 提交按钮 
	private TextView publish_clzdyn_title_label;	
	private EditText publish_clzdyn_title_edit;
	private TextView publish_clzdyn_title_count;
	private RelativeLayout publish_clzdyn_content_layout;
	private TextView publish_clzdyn_content_label;
	private EditText publish_clzdyn_content_edit;
	private TextView publish_clzdyn_content_count;
	private ImageButton publish_clzdyn_sound_btn;
	private Button publish_clzdyn_btn;
	private Button cancel_upload_btn;
	private TextView process_text;
	private TextView publish_sound_record_btn;
	private GridView no_scroll_gridview;
	private PopupWindows ppw;
	private PhotoGridAdapter mPhotoGridAdapter;
	private Button clearAudioBtn;
	private ImageView chatting_mode_btn;
	private String reContent;
	private final static int CHOOSE_IMAGE_RESULTCODE = 1012;
    /**
     * 1 means the hold-to-record button is idle. ACTION_DOWN sets it to 2 when recording starts,
     * and only ACTION_UP with 2 stops the recording, so an up event without a matching down is
     * ignored.
     */
    private int flag = 1;   // 录音标志
    private String clzId;	// 班级Id
    private Uri mCapturedImageURI;
    private File tmpFile;	// 临时文件
    /**
     * Weight of the newest sample in getAmplitudeEMA, so each reading keeps 40% of the previous
     * average.
     */
    private static final double EMA_FILTER = 0.6;
    private double mEMA = 0.0;
	
	private static final int TAKE_PICTURE = 0;
	
	private static final int FLAG_MODIFY_FINISH = 1001;
	private static final int MODIFY_IMAGE_REQUEST_CODE = 1022;
	private static final int REQUEST_VOICE = 200002;
	private static final int MSG_CREATE_DIRS = 1003;
	private static final int MSG_CANCEL_UPLOAD_FILE = 1005;
	private static final int MSG_CANCEL_UPLOAD_RESULT = 1006;
	/**
	 * Values stored in fileType: 0 means nothing is attached and the text goes straight to the
	 * API, 2 means one audio file, and 5 means pictures in Bimp.drr.
	 */
	private static final int FILE_TYPE_SUBMIT_HOMEWORK = 0;
	private static final int FILE_TYPE_VEDIO = 1;
	private static final int FILE_TYPE_AUDIO = 2;
	private static final int FILE_TYPE_IMG = 3;
	/**
	 * FILE_TYPE_ZIP and FILE_TYPE_HOMEWORK are both 5. onClick passes FILE_TYPE_ZIP to uploadFile
	 * whatever is attached.
	 */
	private final static int FILE_TYPE_ZIP = 5;
	private final static int FILE_TYPE_HOMEWORK = 5;
	private LinearLayout del_re;
	
	private LinearLayout voice_rcd_hint_rcding;
	private ImageView img1;
	private ImageView sc_img1;
	private ImageView volume;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_tooshort;
	private boolean isShosrt = false;	// 判断是否录音时间太短
	/**
	 * Decides the path in onClick. It is set to 5 whenever Bimp.drr is non-empty, to 2 after a
	 * recording or an audio pick, and back to 0 when audio is cleared or a recording is cancelled
	 * with no pictures.
	 */
	private int fileType = 0;
	private PublishProgressDialog progressDialog;
	private ProgressDialog postingDialog;
	
	private long startVoiceT, endVoiceT;		// 录音开始时间，结束时间
	private long questionId;	// 提问的问题的ID
	private String questionTitle;	// 提问的问题的标题
	private int user_id;	// 用户ID
	private int media_id;	// 媒体ID
	private int homework_id;			// 作业id
	/**
	 * The code also handles 101 (comment on a media item, needing user_id and media_id), 102
	 * (resource for homework_id, attachment required) and 103 (homework answer). Any other value
	 * posts to the class feed using clzId.
	 */
	private int type = 0;			// 标记，0-发表班圈说说，100-班级问题回复
	private boolean needRefresh = false;	// 标记，是否需要刷新
	private static final int MSG_HOMEWORK_SUBMIT = 1004;
	/**
	 * Working folder for image.zip, recordings and sketch copies. MSG_CREATE_DIRS creates it and
	 * onDestroy deletes the files inside it.
	 */
	private String recordPath = Environment.getExternalStorageDirectory()+"/sollarioInfo";
	/**
	 * The file handed to the uploader: the zip from createImageZip, the last recording, or a
	 * picked audio file. It is null after a failed zip.
	 */
	private String filePath;
	private String path = "";
	private String fileId;
	private boolean isRecord = false;		// 判断是否处于录音状态
	private MediaRecorder mMediaRecorder = null;
	/**
	 * Set to 2 after an audio pick; the popup then refuses further picture or audio picks until
	 * the clear-audio button resets it to 0.
	 */
	private int upload_type = 0;
	/**
	 * Milliseconds between press and release of the last recording. It is passed with the file id
	 * to every API, and stays 0 if nothing was recorded.
	 */
	private long playLen;					// 录音长度
	private MediaPlayer RecPlayer;			// 媒体播放
	
	private static final int NEED_REFRESH = 10000;
	/**
	 * Request code for SketchActivity; its result arrives with the sketched file's path.
	 */
	private static final int REQUEST_CODE = 101;
	/** 录音的临时文件地址 */
	private static final String strAudioFile = "audio-message";
	private static final int MSG_REFRESH_EDIT_COUNT = 1002;
	private static final int MSG_REFRESH_UPLOAD_PROGRESS = 10004;
	/**
	 * Delay in milliseconds between volume-meter refreshes while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private SollarioDialog pd = null;
	/**
	 * Binds the views, reads the intent extras that pick the mode, and wires the listeners. It
	 * ends by registering the upload callback and queuing creation of recordPath.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_publish_class_dynamic);
		// Read before anything else because the title, the extras read below, the popup's audio
		// options and the API chosen on send all depend on it.
		type = getIntent().getIntExtra("type", 0);
		actionbar_back_btn = (Button)findViewById(R.id.btn_come_back);
		actionbar_title = (TextView)findViewById(R.id.text_title);
		actionbar_menu_btn = (Button)findViewById(R.id.btn_release);
		pro = (ProgressBar)findViewById(R.id.progress_id);
		actionbar_menu_btn.setBackgroundResource(0);
		actionbar_menu_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.class_btnsend_selector, 0);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_menu_btn.setOnClickListener(this);
		actionbar_menu_btn.setVisibility(View.VISIBLE);
		actionbar_title.setText("班圈说说");
		RecPlayer = new MediaPlayer();
		clzId = getIntent().getStringExtra("clz_id");
		
		publish_clzdyn_title_label = (TextView)findViewById(R.id.publish_clzdyn_title_label);
		publish_clzdyn_title_edit = (EditText)findViewById(R.id.publish_clzdyn_title_edit);
		publish_clzdyn_title_count = (TextView)findViewById(R.id.publish_clzdyn_title_count);
		publish_clzdyn_content_layout = (RelativeLayout)findViewById(R.id.publish_clzdyn_content_layout);
		publish_clzdyn_content_label = (TextView)findViewById(R.id.publish_clzdyn_content_label);
		publish_clzdyn_content_edit = (EditText)findViewById(R.id.publish_clzdyn_content_edit);
		publish_clzdyn_content_count = (TextView)findViewById(R.id.publish_clzdyn_content_count);
		publish_clzdyn_sound_btn = (ImageButton)findViewById(R.id.publish_clzdyn_sound_btn);
		publish_clzdyn_btn = (Button)findViewById(R.id.publish_clzdyn_btn);
		cancel_upload_btn = (Button)findViewById(R.id.cancel_upload_btn);
		process_text = (TextView)findViewById(R.id.process_text);
		publish_sound_record_btn = (TextView)findViewById(R.id.publish_sound_record_btn);
		no_scroll_gridview = (GridView) findViewById(R.id.no_scroll_gridview);
		clearAudioBtn = (Button)findViewById(R.id.clear_audio);
		clearAudioBtn.setOnClickListener(this);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		volume = (ImageView) findViewById(R.id.volume);
		del_re = (LinearLayout)findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout)findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout)findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout)findViewById(R.id.voice_rcd_hint_tooshort);
		img1 = (ImageView)findViewById(R.id.img1);
		sc_img1 = (ImageView)findViewById(R.id.sc_img1);
		
		// Each mode reads only the ids its API call needs. For example, type 101 with user_id 7
		// and media_id 3 sends a comment for those ids, while the default mode relies on clz_id
		// read above.
		if(type == 100){
			actionbar_title.setText("家长评论");
			questionId = getIntent().getLongExtra("questionId", 0);
			Log.d(TAG, "questionId--"+questionId);
			questionTitle = getIntent().getStringExtra("questionTitle");
		}else if(type == 101){
			actionbar_title.setText("评论");
			user_id = getIntent().getIntExtra("user_id",0);
			media_id = getIntent().getIntExtra("media_id",0);
		}else if(type == 102){
			actionbar_title.setText("发表相关资源");
			homework_id = getIntent().getIntExtra("homework_id", 0);
		}else if (type == 103) {
			homework_id = getIntent().getIntExtra("homework_id", 0);
			actionbar_title.setText("提交作业");
			publish_clzdyn_title_edit.setHint("作业内容...");
		}
		
		publish_clzdyn_btn.setOnClickListener(this);
		cancel_upload_btn.setOnClickListener(this);
		publish_clzdyn_sound_btn.setOnClickListener(this);
		
		// Returning false leaves the touch unconsumed here, so press-and-hold recording is driven
		// by the activity's onTouchEvent, which gets touches no view consumed.
		publish_sound_record_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Posts the new length to mHandler, which shows it as "n/100".
		publish_clzdyn_title_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mHandler.obtainMessage(MSG_REFRESH_EDIT_COUNT, s.length()).sendToTarget();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		

		no_scroll_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPhotoGridAdapter = new PhotoGridAdapter(this);
		no_scroll_gridview.setAdapter(mPhotoGridAdapter);
		// Position Bimp.bmp.size() is the cell after the last picture. For example, with two
		// pictures, positions 0 and 1 open PhotoActivity with that index and position 2 opens the
		// picker popup, or plays the clip when audio is attached.
		no_scroll_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == Bimp.bmp.size() && fileType != FILE_TYPE_AUDIO) {
					// Hides the keyboard so that the full-screen popup is not drawn under it.
					InputMethodManager m = (InputMethodManager) getSystemService("input_method");
					m.hideSoftInputFromWindow(publish_clzdyn_title_edit.getWindowToken(), 0);
					// Dismisses any earlier popup first, so only one picker is shown and ppw
					// always refers to the visible one.
					if (ppw != null) {
						ppw.dismiss();
						ppw = null;
					}
					ppw = new PopupWindows(PublishClzDynamicActivity.this, no_scroll_gridview);
				}else if(arg2 == Bimp.bmp.size() && fileType == FILE_TYPE_AUDIO){
					Toast.makeText(mContext, "正在播放音频...", 2000).show();
					playRec();
				} else {
					Intent intent = new Intent(PublishClzDynamicActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
		// The uploader holds this activity as its callback target from here on.
		UploadFileJNI.setOnUploadCallback(this);
		// Directory creation goes through the handler, so it runs on the main thread after
		// onCreate returns.
		mHandler.sendEmptyMessage(MSG_CREATE_DIRS);
	}
	
	/**
	 * Toggles playback of filePath: a tap while playing stops it, and a tap while idle starts it.
	 * reset comes before setDataSource because MediaPlayer accepts a new source only in its idle
	 * state, and prepare blocks until the file is ready.
	 */
	private void playRec() {
		if(RecPlayer.isPlaying()) {
			RecPlayer.stop();
			RecPlayer.reset();
		}else {
			try {
				RecPlayer.reset();
				RecPlayer.setDataSource(filePath);
				RecPlayer.prepare();
				RecPlayer.start();
			} catch (IOException e) {
				Toast.makeText(mContext, "播放音频失败...", 2000).show();
			}
		}
	}

	/**
	 * Reads the title text on every click, so the send path and the later upload reply (handler
	 * case 1) both use the text as it was when send was tapped.
	 */
	@Override
	public void onClick(View v) {
		clzDynName = publish_clzdyn_title_edit.getText().toString();
		if(v == actionbar_menu_btn) {			// 发表说说按钮
			// Disabled to block a second send while one is running. Each validation failure below
			// and each handler result case turn it back on.
			actionbar_menu_btn.setEnabled(false);
			InputMethodManager m = (InputMethodManager) getSystemService("input_method");
			m.hideSoftInputFromWindow(publish_clzdyn_title_edit.getWindowToken(), 0);
			// Nothing is attached, so no upload is needed and the API is called now with an empty
			// file id and a length of 0.
			if(fileType == FILE_TYPE_SUBMIT_HOMEWORK) {
				// 发表本文说说
				pro.setVisibility(View.VISIBLE);
				// A resource post (type 102) needs an attachment, so text alone is refused.
				if(type == 102) {
					Toast.makeText(mContext, "没有选择资源图片或文件", Toast.LENGTH_LONG).show();
					pro.setVisibility(View.GONE);
					actionbar_menu_btn.setEnabled(true);
				}else {
					// Empty text is refused with a toast and the send button is re-enabled.
					if(!clzDynName.equals("")&&clzDynName!=null) {
						if(type == 100) {
							// 家长提问回复
							ChildQuestionDynamicApi.postQuestionReply(mContext, mHandler,questionTitle,clzDynName,questionId,"",0L);
						} else if(type == 101) {
							// 评论
							DeployCommentApi.deployComment(mContext, mHandler, user_id, media_id, clzDynName, "", 0L);
						} else if (type == 103) {
							PublishHomeWorkResourceApi.submitHomeworkAnswer(mContext, mHandler, 0, String.valueOf(homework_id), "", fileId, "",clzDynName);
						} else {
							// 班级说说
							PublishClzDynApi.postPublishClzDyn(mContext, mHandler, clzDynName, clzDynName, clzId, "");
						}
					}else {
						Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_LONG).show();
						pro.setVisibility(View.GONE);
						actionbar_menu_btn.setEnabled(true);
					}
				}
			} else {
				// 将选择的图片转化为Zip压缩包格式
				showAnswerProgress();
				if(fileType!=FILE_TYPE_AUDIO){
					createImageZip();
					// createImageZip sets filePath to null when writing the zip failed.
					if(filePath == null) {
						dissMisProgress();
						actionbar_menu_btn.setEnabled(true);
						Toast.makeText(mContext, "图片压缩失败", Toast.LENGTH_LONG).show();
						return;
					}
				}
				Log.d(TAG, "filePath ==" + filePath);
				Log.d(TAG, "fileType ==" + fileType);
				// Starts the upload. Progress arrives through onProcess, and the file id through
				// onResult and then handler case 1, which makes the API call.
				UploadFileApi.uploadFile(filePath, FILE_TYPE_ZIP);
			}
		} else if(v == publish_clzdyn_sound_btn) {
			// Switches between the normal input button and the hold-to-record button. btn_vocie
			// also gates all of onTouchEvent.
			if(btn_vocie) {
				btn_vocie = false;
				publish_clzdyn_btn.setVisibility(View.VISIBLE);
				publish_sound_record_btn.setVisibility(View.GONE);
			}else {
				btn_vocie = true;
				publish_clzdyn_btn.setVisibility(View.GONE);
				publish_sound_record_btn.setVisibility(View.VISIBLE);
			}
		}else if(v == actionbar_back_btn) {	// 返回键
			returnBack();
		}else if(v == cancel_upload_btn) {
			// Asks the native uploader to release. Its reply reaches onResult, and a reply without
			// "file_id" becomes MSG_CANCEL_UPLOAD_RESULT.
			mHandler.sendEmptyMessage(MSG_CANCEL_UPLOAD_FILE);
		}else if(v == clearAudioBtn) {
			// 重置音频状态,重新选择录音
			upload_type = 0;
			fileType = FILE_TYPE_SUBMIT_HOMEWORK;
			mPhotoGridAdapter.setAudioPic(false);
			mPhotoGridAdapter.notifyDataSetChanged();
			clearAudioBtn.setVisibility(View.GONE);
			process_text.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		// Coming back from other screens such as PhotoActivity, any pictures still in Bimp.drr
		// switch sending to the zip path. An empty list leaves fileType as it was.
		if(Bimp.drr!=null&&Bimp.drr.size()>0){
			fileType = FILE_TYPE_HOMEWORK;
		}
		super.onResume();
	}
	
	/**
	 * 将选择的图片转换成Zip文件
	 */
	private void createImageZip() {
		// Packs every path in Bimp.drr into recordPath/image.zip, creating the folder and an empty
		// file first. Any IOException sets filePath to null, which onClick treats as failure.
		try {
			filePath = recordPath+"/image.zip";
			Log.d(TAG, "recordPath == "+ recordPath);
			Log.d(TAG, "filePath == "+ filePath);
			Log.d(TAG, "Bimp.drr.size() == "+ Bimp.drr.size());
			File dir = new File(recordPath);
			if(!dir.exists()) {
				dir.mkdir();
			}
			File f = new File(filePath);
			if(!f.exists()) {
				f.createNewFile();
			}

			ZipControl.writeByApacheZipOutputStream(Bimp.drr, filePath,"图片压缩文件");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			filePath = null;
		} catch (IOException e) {
			e.printStackTrace();
			filePath = null;
		}
	}

	/**
	 * Asks whether to sketch on the picked image. "No" adds the path to Bimp.drr directly. "Yes"
	 * opens SketchActivity, which returns under REQUEST_CODE; files over 2 MiB are first
	 * downsampled and overwritten as PNG.
	 */
	private void createDialog(final String imgPath){
		AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("是否需要涂鸦？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BitmapFactory.Options options= new BitmapFactory.Options();
						File file = new File(imgPath);
						// Integer division floors the size. For example, 3,500,000 bytes gives 3,
						// so the image is decoded with inSampleSize 3, while 2.9 MiB gives 2 and
						// skips shrinking.
						long fileSize = file.length() / 1024 /1024;
						Log.d(TAG, "fileSize:"+fileSize);
						if(fileSize > 2){
						    options.inSampleSize = Math.round(fileSize);
						    Bitmap bitmap = BitmapFactory.decodeFile(imgPath,  options);
						    try {
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgPath));
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
								bos.flush();
								bos.close();

								Intent i = new Intent();
								i.putExtra("bitmap_path", imgPath);
								i.setClass(mContext, SketchActivity.class);
								startActivityForResult(i,REQUEST_CODE);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}else{
						Intent i = new Intent();
						i.putExtra("bitmap_path", imgPath);
						i.setClass(mContext, SketchActivity.class);
						startActivityForResult(i,REQUEST_CODE);
					}
						dialog.dismiss();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bimp.drr.add(imgPath);
						mPhotoGridAdapter.update();
						if(Bimp.drr!=null&&Bimp.drr.size()>0){
							fileType = FILE_TYPE_HOMEWORK;
						}
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	/**
	 * 涂鸦回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Every picture source ends with a path in Bimp.drr,
		// and an audio pick switches the screen to audio mode.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE:
				String path = data.getStringExtra("bitmap_path");
				Log.d(path, "onActivityResult path:"+path);
				// The timestamp gives each sketch copy its own name, so several sketches do not
				// overwrite each other.
				String newPath = recordPath+"/image"+System.currentTimeMillis()+".png";
				copyFile(path, newPath);
				// copyFile adds the path only after 100 ms, so for a first picture this check
				// still sees an empty list. copyFile sets fileType itself once it has added the
				// path.
				if(Bimp.drr!=null&&Bimp.drr.size()>0){
					fileType = FILE_TYPE_HOMEWORK;
				}
				break;
			case TAKE_PICTURE:
				// Selection is capped at 9 pictures. Camera shots go through
				// ImageMordifyActivity before they are added.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
					Intent imageModifyIntent = new Intent(this, ImageMordifyActivity.class);
					// mCapturedImageURI is the target that photo() handed to the camera. The
					// modify screen answers under MODIFY_IMAGE_REQUEST_CODE.
					imageModifyIntent.putExtra("mordify_image_url", mCapturedImageURI.toString());
					Log.d(TAG, "mCapturedImageURI == " + mCapturedImageURI.toString());
					startActivityForResult(imageModifyIntent, MODIFY_IMAGE_REQUEST_CODE);
				}
				break;
			case FLAG_MODIFY_FINISH:
				// Looks up the returned content URI and takes the second column of the first row
				// as the file path. It then asks the same sketch question as createDialog.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
					

					Uri mImageCaptureUri = data.getData();
					if(mImageCaptureUri!=null){
						Cursor cursorPicture =getContentResolver().query(mImageCaptureUri, null, null, null, null);
						if(cursorPicture==null){
							Toast.makeText(mContext, "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						cursorPicture.moveToFirst();
						final String imgPath = cursorPicture.getString(1);
						AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("是否需要涂鸦？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										BitmapFactory.Options options= new BitmapFactory.Options();
										File file = new File(imgPath);
										long fileSize = file.length() / 1024 /1024;
										Log.d(TAG, "fileSize:"+fileSize);
										if(fileSize > 2){
										    options.inSampleSize = Math.round(fileSize);
										    Bitmap bitmap = BitmapFactory.decodeFile(imgPath,  options);
										    try {
												BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgPath));
												bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
												bos.flush();
												bos.close();
												
												Intent i = new Intent();
												i.putExtra("bitmap_path", imgPath);
												i.setClass(mContext, SketchActivity.class);
												startActivityForResult(i,REQUEST_CODE);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
									}else{
										Intent i = new Intent();
										i.putExtra("bitmap_path", imgPath);
										i.setClass(mContext, SketchActivity.class);
										startActivityForResult(i,REQUEST_CODE);
									}
										dialog.dismiss();
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Bimp.drr.add(imgPath);
										mPhotoGridAdapter.update();
										if(Bimp.drr!=null&&Bimp.drr.size()>0){
											fileType = FILE_TYPE_HOMEWORK;
										}
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				}
				break;
			case MODIFY_IMAGE_REQUEST_CODE:
				// The modify screen returns a file path, which goes into the shared list that the
				// grid and the zip read.
				String modifyImagePath = data.getStringExtra("modify_image_result");
				Bimp.drr.add(modifyImagePath);
				mPhotoGridAdapter.update();
				if(Bimp.drr!=null&&Bimp.drr.size()>0){
					fileType = FILE_TYPE_HOMEWORK;
				}
				break;
			case CHOOSE_IMAGE_RESULTCODE:
				// The picked image's URI goes to ImageMordifyActivity first. Its output comes back
				// under MODIFY_IMAGE_REQUEST_CODE and is added there.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {

					Uri mImageCaptureUri1 = data.getData();
					if(mImageCaptureUri1!=null){
						if(null==mImageCaptureUri1){
							mImageCaptureUri1=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						}
						Intent imageModifyIntent = new Intent(this, ImageMordifyActivity.class);

						imageModifyIntent.putExtra("mordify_image_url", mImageCaptureUri1.toString());
						Log.d(TAG, "mImageCaptureUri == " + mImageCaptureUri1.toString());
						startActivityForResult(imageModifyIntent, MODIFY_IMAGE_REQUEST_CODE);

					}
				}
				break;
				case REQUEST_VOICE:
					// Reads the second column of the first row of the returned audio URI as the
					// file to upload.
					if(resultCode == RESULT_OK) {
						Uri uri = data.getData();
						Cursor cursorAudio =getContentResolver().query(uri, null, null, null, null);
						cursorAudio.moveToFirst();
						filePath = cursorAudio.getString(1);
						String mime = cursorAudio.getString(3);
						cursorAudio.close();
					}
					// Audio mode: pickers are locked, the grid cell becomes the play icon, and the
					// clear button appears so the choice can be undone.
					upload_type = 2;
					if (ppw != null) {
						ppw.dismiss();
						ppw = null;
					}
					fileType = FILE_TYPE_AUDIO;
					mPhotoGridAdapter.setAudioPic(true);
					mPhotoGridAdapter.notifyDataSetChanged();
					process_text.setVisibility(View.VISIBLE);
					clearAudioBtn.setVisibility(View.VISIBLE);
					process_text.setText("音频文件已经选择，点击图标播放音频");
					Toast.makeText(mContext, "录音已选择", Toast.LENGTH_LONG).show();
					break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies the file in 1444-byte chunks after a 100 ms delay on a Handler for the calling
	 * thread. Errors are only printed. newPath is added to Bimp.drr and the grid is refreshed
	 * whether or not the copy succeeded.
	 */
	public void copyFile(String oldPath, final String newPath) {
	      new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
		      int bytesum = 0;
		      int byteread = 0;
		      try {
		         File oldfile = new File( oldPath);
		         if (oldfile.exists()) { //文件存在时
		            InputStream inStream = new FileInputStream(oldPath); //读入原文件
		            try {
		               FileOutputStream fs = new FileOutputStream(newPath);
		               try {
		                  byte[] buffer = new byte[1444];
		                  while ((byteread = inStream.read(buffer)) != -1) {
		                     bytesum += byteread; //字节数 文件大小
		                     System.out.println(bytesum);
		                     fs.write(buffer, 0, byteread);
		                  }
		               } finally {
		                  fs.close();
		               }
		            } finally {
		               inStream.close();
		            }
		         }
		      }
		      catch (Exception e) {
		         System.out.println("复制单个文件操作出错");
		         e.printStackTrace();
		      }
		        Bimp.drr.add(newPath);
				mPhotoGridAdapter.update();
				if(Bimp.drr!=null&&Bimp.drr.size()>0){
					fileType = FILE_TYPE_HOMEWORK;
				}
			}
		}, 100);
	  }
	
	/**
	 * Works only while external storage is mounted. It creates a temp file in recordPath and
	 * builds a recorder only when none exists, so a second call during a recording does nothing.
	 * If prepare or start fails, the recorder is released and nulled, which makes stopRecorde a
	 * no-op.
	 */
	public void startAudioRecorde() throws IOException {
		isRecord = true;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File recordAudioDir =new  File(recordPath);
			if(!recordAudioDir.exists()){
				recordAudioDir.mkdir();
			}
			recordAudioFile = File.createTempFile(strAudioFile, ".aac", recordAudioDir);
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// The stream written is 3GPP with AMR-NB audio, whatever the .aac suffix on the
				// file name.
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mMediaRecorder.setOutputFile(recordAudioFile.getAbsolutePath());
				try {
					mMediaRecorder.prepare();
					mMediaRecorder.start();
					mEMA = 0.0;
				} catch (Exception e) {
					System.out.print(e.getMessage());
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}
		}
	}
	
	// 停止录音
	public void stopRecorde() {
		// Only when a recorder was running does it stop and release it and make the recording the
		// file to upload with fileType 2.
		isRecord = false;
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			filePath = recordAudioFile.getAbsolutePath();
			fileType = 2;
		}
	}
	
	public void pause() {
		if (mMediaRecorder != null)
			mMediaRecorder.stop();
	}
	
	/**
	 * getMaxAmplitude gives the peak since the previous call. Dividing by 2700 maps 16-bit peaks
	 * onto about 0 to 12 for updateDisplay; for example, 5400 gives 2.0.
	 */
	public double getAmplitude() {
		return (mMediaRecorder != null) ? (mMediaRecorder.getMaxAmplitude()/2700.0) : 0;
	}
	
	/**
	 * Smooths the amplitude. For example, starting from 0, readings of 5 and 5 give 3.0 and then
	 * 0.6·5 + 0.4·3 = 4.2.
	 */
	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
	
	/**
	 * Sent through mHandler, so the progress dialog is updated on the main thread whatever thread
	 * the callback runs on.
	 */
	@Override
	public void onProcess(String value) {
		Log.d(TAG, "onProcess::"+ value);
		mHandler.obtainMessage(MSG_REFRESH_UPLOAD_PROGRESS, value).sendToTarget();
	}
	
	/**
	 * Frees the player and dialogs, deletes the files in recordPath in the background, and empties
	 * the static Bimp lists so the next compose screen starts without pictures.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecPlayer.release();
		dissMisProgress();
		File file = new File(recordPath);
		deletTempFile(file);
		if(Bimp.drr!=null){
			Bimp.drr.clear();
			Bimp.bmp.clear();
			Bimp.max = 0;
		}
	}

	/**
	 * Deletes files recursively on a new thread, with each subfolder getting its own thread.
	 * Folders themselves are kept.
	 */
	private void deletTempFile(final File file) {
		new Thread() {
			public void run() {
				if (null == file || !file.isDirectory()) {
					return;
				}
				File[] childFile = file.listFiles();
				if (null == childFile || childFile.length == 0) {
					return;
				}

				for (File f : childFile) {
					if (f.isDirectory()) {
						deletTempFile(f);
					} else {
						f.delete();
					}
				}
			}
		}.start();
	}
	
	 /**
	  * A reply containing "file_id" is an upload result: it is passed to handler case 1 and the
	  * uploader is released. Anything else is parsed as a plain response for the cancel case.
	  */
	 @Override
	    public void onResult(String value) {
	        Log.d(TAG, "onResult::"+value);
	        if(value.contains("file_id")){
	            UploadFile uploadFile  = JsonParser.fromJsonObject(value, UploadFile.class);
	            mHandler.obtainMessage(1, uploadFile).sendToTarget();
	            UploadFileJNI.uploadRelease();
	        } else {
	            ResponeBase res  = JsonParser.fromJsonObject(value, ResponeBase.class);
	            mHandler.obtainMessage(MSG_CANCEL_UPLOAD_RESULT, res).sendToTarget();
	        }
	        pro.setVisibility(View.GONE);
	    }
	    
	    /**
	     * Returns RESULT_OK (-1) with the refresh flag and the posted text to the caller.
	     */
	    private void setResult() {
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("need_refresh", needRefresh);
			mBundle.putString("content", clzDynName);
			mIntent.putExtras(mBundle);
			setResult(-1, mIntent);
		}
	    
	    /**
	     * Creates the dialog only once, so repeated sends do not stack dialogs. dissMisProgress
	     * nulls it again.
	     */
	    private void showAnswerProgress() {
	        if (progressDialog == null) {
	            progressDialog = new PublishProgressDialog(this);
	            progressDialog.show();
	            progressDialog.setText(R.string.talk_posting);
	        }
	    }
	    
	    /**
	     * Closes whichever of the upload and posting dialogs are showing and nulls both. It can be
	     * called when neither exists.
	     */
	    private void dissMisProgress() {
	        if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	        }
	        progressDialog = null;
	        if (postingDialog != null && postingDialog.isShowing()) {
	            postingDialog.dismiss();
	        }
	        postingDialog = null;
	    }
	    
	    /**
	     * Releases the native upload on a background thread whenever the screen stops, so leaving
	     * the screen ends any upload in progress.
	     */
	    @Override
	    protected void onStop() {
	        new Thread(new Runnable() {
	            
	            @Override
	            public void run() {
	                UploadFileJNI.uploadRelease();
	            }
	        }).start();
	        super.onStop();
	    }

    /**
     * True while the hold-to-record button is shown. onTouchEvent does nothing while it is false.
     */
    private boolean btn_vocie = false;	// 启用录音按钮
    private View rcChat_popup;
    private File recordAudioFile;
	private String clzDynName;
	private ProgressBar pro;
    
    /**
     * Starts recording and then the meter loop: mPollTask reposts itself every POLL_INTERVAL ms
     * until stop() removes it.
     */
    private void start() {
        try {
			startAudioRecorde();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * The callbacks are removed before the recorder is stopped, so no poll reads a released
     * recorder. The meter is reset to its lowest image.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        stopRecorde();
        volume.setImageResource(R.drawable.amp1);
    }

    /** 更新录音音量 */
    private void updateDisplay(double signalEMA) {

        // Truncates and maps each two units to one image. For example, 4.7 becomes 4 and shows
        // amp3, while 12 or more shows amp7.
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;
        }
    }
	    
	
	/**
	 * Drives press-and-hold recording while btn_vocie is set. Down starts it, up either cancels
	 * (finger over del_re) or keeps it, and any event above the button shows the cancel area.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if(btn_vocie) {
			System.out.println("1");
			int[] location = new int[2];
			
			// 录音按钮
			publish_sound_record_btn.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			// Starts only when the press is right of the button's left edge. The loading hint
			// turns into the recording hint after 300 ms unless a too-short warning is showing.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard",Toast.LENGTH_LONG).show();
					return false;
				}
				if (event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					publish_sound_record_btn.setBackgroundResource(R.drawable.login_btn_normal);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					
					startVoiceT = System.currentTimeMillis();
					Log.d(TAG, "startVoiceT == " + startVoiceT);
					start();
					flag = 2;
				}
				
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				publish_sound_record_btn.setBackgroundResource(R.drawable.login_btn_normal);
				// A release inside del_re's bounds cancels: recording stops, the file is deleted,
				// and fileType falls back to 5 if pictures exist, else 0.
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					// filePath was set to the new recording by stopRecorde just before.
					File file =new  File(filePath);
					if (file.exists()) {
						file.delete();
						Log.e("delete record", "delete record");
					}
					fileType = (Bimp.drr != null && Bimp.drr.size() > 0) ? FILE_TYPE_HOMEWORK : FILE_TYPE_SUBMIT_HOMEWORK;
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					Log.d(TAG, "startVoiceT == " + startVoiceT);
					Log.d(TAG, "endVoiceT == " + endVoiceT);
					flag = 1;
					// Whole seconds, floored. For example, 2500 ms gives 2 and is kept, while 800
					// ms gives 0, shows the too-short hint for 500 ms and drops the audio mode.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					playLen = endVoiceT - startVoiceT;
					if (time < 1) {
						isShosrt = true;
						fileType = (Bimp.drr != null && Bimp.drr.size() > 0) ? FILE_TYPE_HOMEWORK : FILE_TYPE_SUBMIT_HOMEWORK;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						// Returning here skips the cancel-area update below, so the hint state set
						// above stays as it is.
						return false;
					}
					publish_clzdyn_btn.setVisibility(View.VISIBLE);
					publish_sound_record_btn.setVisibility(View.GONE);
					rcChat_popup.setVisibility(View.GONE);
				}
			}
			
			// Any event above the button's top edge shows the cancel area, which is highlighted
			// and animated while the finger is inside del_re; otherwise the microphone image
			// returns.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				Log.e("MotionEvent.ACTION_UP","--------MotionEvent.ACTION_UP: 4");
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
					Log.e("MotionEvent.ACTION_UP","--------MotionEvent.ACTION_UP: 5");
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {
				Log.e("MotionEvent.ACTION_UP","--------MotionEvent.ACTION_UP: 6");
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}	
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The camera writes to the returned URI, which is kept for the TAKE_PICTURE result.
	 */
	public void photo() {
		mCapturedImageURI = CameraOprate.startPhotoUri(PublishClzDynamicActivity.this, TAKE_PICTURE);
	}
	
	/**
	 * Requests a square 150×150 crop returned as bitmap data under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		   Intent intent = new Intent("com.android.camera.action.CROP");
		   intent.setDataAndType(uri, "image/*");
		   intent.putExtra("crop", "true");
		   intent.putExtra("aspectX", 1);// 输出是X方向的比例

		   intent.putExtra("aspectY", 1);
		   intent.putExtra("outputX", 150);
		   intent.putExtra("outputY", 150);
		 
		   intent.putExtra("return-data", true);
		   startActivityForResult(intent, 3);
		 }
	
	public String getString(String s) {
		  String path = null;
		  if (s == null)
		   return "";
		  for (int i = s.length() - 1; i > 0; i--) {
		   s.charAt(i);
		  }
		  return path;
		 } 
	
	/**
	 * Full-screen bottom popup that shows itself in its constructor. It offers camera, gallery and
	 * cancel, plus two audio sources for homework answers (type 103).
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			LinearLayout uploadRecordAudio = (LinearLayout)view.findViewById(R.id.upload_record_audio);
			LinearLayout uploadRecordAudioFromFile = (LinearLayout)view.findViewById(R.id.upload_record_audio_from_file);
			// Audio can be chosen only when there are no pictures and no audio yet. Either source
			// reports back under REQUEST_VOICE.
			if(type == 103){
				uploadRecordAudio.setVisibility(View.VISIBLE);
				uploadRecordAudioFromFile.setVisibility(View.VISIBLE);
				uploadRecordAudioFromFile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Bimp.bmp.size() == 0 && upload_type!=2){
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.setType("audio/*");
							startActivityForResult(intent, REQUEST_VOICE);
							PopupWindows.this.dismiss();
						}else if(Bimp.bmp.size() > 0) {
							Toast.makeText(PublishClzDynamicActivity.this, "已选择了图片,不能再上传音频了!", Toast.LENGTH_LONG).show();
						}else if(Bimp.bmp.size() == 0 && upload_type == 2) {
							Toast.makeText(PublishClzDynamicActivity.this, "已选择了音频,不能再上传音频了!", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				uploadRecordAudio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(Bimp.bmp.size() == 0 && upload_type!=2) {
							Intent intent = new Intent( android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
							startActivityForResult(intent, REQUEST_VOICE);
							PopupWindows.this.dismiss();
						}else if(Bimp.bmp.size() > 0) {
							Toast.makeText(PublishClzDynamicActivity.this, "已选择了图片,不能再上传音频了!", Toast.LENGTH_LONG).show();
						}else if(Bimp.bmp.size() == 0 && upload_type == 2) {
							Toast.makeText(PublishClzDynamicActivity.this, "已选择了音频,不能再上传音频了!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// The gallery is blocked once audio is chosen (upload_type 2), so pictures and
					// audio are never sent together.
					if (upload_type == 0 || upload_type == 1) {
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*"); 
						/* 取得相片后返回本画面 */
						startActivityForResult(Intent.createChooser(intent, "选择图片"), CHOOSE_IMAGE_RESULTCODE);
						PopupWindows.this.dismiss();
					}else if(upload_type == 2){
						Toast.makeText(PublishClzDynamicActivity.this, "已选择了音频,不能再上传图片了!", Toast.LENGTH_LONG).show();
					}
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
	
	/**
	 * Main-thread hub for the text counter, the upload callbacks, the progress display and the API
	 * results passed through the mHandler argument.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANCEL_UPLOAD_FILE:
				UploadFileJNI.uploadRelease();
				break;
			case MSG_CANCEL_UPLOAD_RESULT:
				ResponeBase rbase = (ResponeBase) msg.obj;
				// Code 1 confirms the cancel: the status text changes and sending is allowed
				// again.
				if(rbase.code == 1) {
					Log.d(TAG, "rbase.cod == " + rbase.code);
					process_text.setText("取消上传");
					actionbar_menu_btn.setEnabled(true);
				}
				break;
			case MSG_REFRESH_EDIT_COUNT:
				// For example, 37 characters shows "37/100".
				int s = (Integer)msg.obj;
				publish_clzdyn_title_count.setText(s+"/100");
				break;
			// Upload finished. With code 0 and data present, the returned file id and the
			// recording length go to the API for the current type, and that API's reply comes back
			// as one of the result cases below.
			case 1:
				UploadFile uploadFile = (UploadFile) msg.obj;
				if(uploadFile != null) {
					if(uploadFile.code == 0 && uploadFile.data != null) {
						String fileId = uploadFile.data.fileId;
						if (type == 100) {
							Log.d(TAG, "questionId--"+questionId);
							ChildQuestionDynamicApi.postQuestionReply(mContext, mHandler,questionTitle,clzDynName,questionId,fileId,playLen);
						}else if(type == 101) {
							// 评论
							DeployCommentApi.deployComment(mContext, mHandler, user_id, media_id, clzDynName, fileId, playLen);
						}else if(type == 102) {
							
							PublishHomeWorkResourceApi.publishHomeWorkResource(mContext, mHandler, homework_id, clzDynName, fileId, playLen);
						}else if (type == 103) {
							Log.e("fffffffffffff", "fildId="+fileId);
							PublishHomeWorkResourceApi.submitHomeworkAnswer(mContext, mHandler, 0, String.valueOf(homework_id), "", fileId, null,clzDynName);
						} else {
							Log.d(TAG, clzId);
							PublishClzDynApi.postPublishClzDyn(mContext, mHandler, clzDynName, clzDynName, clzId, fileId);
						}
					}else if(uploadFile.code == 1) {
						Log.d(TAG, "uploadFile.code == " + uploadFile.code);
						process_text.setText("取消上传");
					}
				}
				break;
			case 2:
				// Logs the returned URL, then hides the spinner and re-enables sending whatever
				// the result.
				UploadFileInfo fileInfo = (UploadFileInfo) msg.obj;
				if(fileInfo != null && fileInfo.code == 0) {
					String url = fileInfo.message;
					Log.d(TAG, "upload file uri:" + url);
				}
				pro.setVisibility(View.GONE);
				actionbar_menu_btn.setEnabled(true);
				break;
				case MSG_REFRESH_UPLOAD_PROGRESS:
					String process = (String)msg.obj;
					// The callback passes the percentage as text. Updates arriving after the
					// dialog is gone are ignored.
					int progress = Integer.parseInt(process);
					
					
				    if(progressDialog == null) break;
				    // When NetUtil.getNetworkState returns 0, the dialog is closed and
				    // NetUtil.setNetworkMethod is called instead of showing progress.
				    if(NetUtil.getNetworkState(PublishClzDynamicActivity.this) != 0){
				    	progressDialog.setProgress(progress);
				    	progressDialog.setProgressText(progress + "%");
				    	// At 100% the upload dialog is replaced by a posting dialog, kept in
				    	// postingDialog so that dissMisProgress closes it when the API result
				    	// arrives.
				    	if(progress == 100) {
				    		dissMisProgress();
				    		ProgressDialog progressDialog = new ProgressDialog(mContext);
							progressDialog.setIcon(R.drawable.loading);
							progressDialog.setMessage(getString(R.string.talk_posting));
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.show();
							postingDialog = progressDialog;
				    	}
				    }else{
				    	dissMisProgress();
				    	NetUtil.setNetworkMethod(PublishClzDynamicActivity.this);
				    }
					break;
				// Publish result: code 0 marks a refresh, stamps the time, returns the result and
				// closes the screen. Any other code shows the server message and keeps the screen
				// editable.
				case 6:
				case 10012:
					ResponeBase message = (ResponeBase) msg.obj;
					dissMisProgress();
					Toast.makeText(mContext, message.message, Toast.LENGTH_LONG).show();
					if(message.code == 0) {
						needRefresh = true;
						// The key is the user id followed by "clz_query_date"; for example, id 42
						// gives "42clz_query_date".
						PreferencesUtils.putLong(PublishClzDynamicActivity.this, Constants.getUserId(PublishClzDynamicActivity.this)+"clz_query_date", System.currentTimeMillis());
						setResult();
						finish();
					}else {
						needRefresh = false;
					}
					pro.setVisibility(View.GONE);
					actionbar_menu_btn.setEnabled(true);
					break;
				case MSG_CREATE_DIRS:
					File dir = new File(recordPath);
					if(!dir.exists()) {
						// mkdirs also creates missing parent folders, unlike the mkdir calls
						// elsewhere.
						dir.mkdirs();
					}
					break;
				case MSG_HOMEWORK_SUBMIT:
					pro.setVisibility(View.GONE);
					SubmitHomeworkBean homeWorkBean = (SubmitHomeworkBean)msg.obj;
					dissMisProgress();
					// A null bean counts as failure and shows the failure toast.
					if(homeWorkBean!=null && homeWorkBean.code == 0) {
						needRefresh = true;
						PreferencesUtils.putLong(PublishClzDynamicActivity.this, Constants.getUserId(PublishClzDynamicActivity.this)+"clz_query_date", System.currentTimeMillis());
						Toast.makeText(mContext, "发表成功", Toast.LENGTH_LONG).show();
						setResult();
						finish();
					}else {
						needRefresh = false;
						Toast.makeText(mContext, "发表失败", Toast.LENGTH_LONG).show();
						actionbar_menu_btn.setEnabled(true);
					}
					break;
				case 10018:
					ResponeBase rb = (ResponeBase) msg.obj;
					dissMisProgress();
					// Comment result, with the same success and failure handling as the publish
					// case.
					if(rb.code == 0) {
						needRefresh = true;
						PreferencesUtils.putLong(PublishClzDynamicActivity.this, Constants.getUserId(PublishClzDynamicActivity.this)+"clz_query_date", System.currentTimeMillis());
						Toast.makeText(mContext, "评论成功", Toast.LENGTH_LONG).show();
						setResult();
						finish();
					}else {
						needRefresh = false;
						Toast.makeText(mContext, "评论失败", Toast.LENGTH_LONG).show();
					}
					pro.setVisibility(View.GONE);
					actionbar_menu_btn.setEnabled(true);
					break;
				case 10023:
				    ResponeBase hrb = (ResponeBase) msg.obj;
				    dissMisProgress();
				    // Resource or homework result, showing the server's message on failure.
				    if(hrb.code == 0) {
				        needRefresh = true;
				        PreferencesUtils.putLong(PublishClzDynamicActivity.this, Constants.getUserId(PublishClzDynamicActivity.this)+"clz_query_date", System.currentTimeMillis());
				        Toast.makeText(mContext, "发表成功", Toast.LENGTH_LONG).show();
				        setResult();
				        finish();
				    }else{
				    	needRefresh = false;
				    	Toast.makeText(mContext, hrb.message, Toast.LENGTH_LONG).show();
				    }
				    pro.setVisibility(View.GONE);
				    actionbar_menu_btn.setEnabled(true);
				    break;
				    default:
				    	break;
			}
		}
	};
	
	private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Reads the raw, unsmoothed amplitude, updates the meter and reposts itself. Only stop() ends
     * the loop.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };
    
    /**
     * Leaves at once when the title is blank after trimming; otherwise asks before discarding.
     * Attachments alone do not trigger the question.
     */
    private void returnBack() {
    	if(publish_clzdyn_title_edit.getText().toString().trim().equals("")){
    		finish();
    	}else {
    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setMessage("你确定要丢弃当前编辑的内容吗？");
    		dialog.setTitle("提示");
    		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
    		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
    		dialog.create().show();
    	}
    }
    
    /**
     * The Back key goes through returnBack and is consumed, so unsaved text is never dropped
     * without confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		returnBack();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
