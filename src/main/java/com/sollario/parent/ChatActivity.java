package com.sollario.parent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.education.jni.UploadFileJNI;
import com.sollario.parent.adapter.ChatAdapter;
import com.sollario.parent.api.UploadFileApi;
import com.sollario.parent.model.FileBean;
import com.sollario.parent.model.UploadFileInfo;
import com.sollario.parent.model.MessageEntity;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.ChatProvider;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.service.XXService;
import com.sollario.parent.smack.SmackImpl;
import com.sollario.parent.util.FileUtil;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.XMPPHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-to-one and room chat screen. Lists the stored messages of one jid from the current child's
 * chat table and sends text through the bound XXService's Smack instance.
 */
public class ChatActivity extends Activity implements View.OnClickListener, UploadFileJNI.OnUploadCallback {

	private static final String TAG = ChatActivity.class.getSimpleName();

	/**
	 * Own room nickname; SmackImpl stores it as group_msg_from of own room messages and drops the
	 * room's echo of them.
	 */
	public static String sJoinName;
	/**
	 * Set by ContactGroupMembersListActivity after leaving or deleting a group; the room chat
	 * below it closes when it comes back.
	 */
	public static boolean isRemoveGroup = false;

	/**
	 * Upload progress of a picture/voice/video row, driven by the sender of the file.
	 */
	public interface CallbackUpload {
		void onStart(String from);

		void onFinish();

		void onProgress(String percent);

		void onUploadCurrentPosition(int position);
	}

	private static final String[] FROM = new String[] { "_id", "date", "message", "msg_type",
			"from_me", "jid", "self_jid", "group_msg_from", "type", "delivery_status" };
	private static final String SELECTION = "jid = ?";
	private static final String SORT_ORDER = "date ASC";

	private CallbackUpload mCallbackUpload;
	/** Bare jid of the peer or room, as the chat table stores it. */
	private String mJid;
	private boolean isRoom;

	private TextView mTitle;
	private ListView mListView;
	private EditText mInput;
	private ChatAdapter mAdapter;
	private boolean firstLoad = true;

	private XXService mXxService;
	private Handler handler = new Handler();
	private ContentObserver mChatObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			// Several row changes in a row (read marks) give one reload.
			handler.removeCallbacks(reload);
			handler.postDelayed(reload, 50);
		}
	};
	private Runnable reload = new Runnable() {
		@Override
		public void run() {
			new LoadMessagesTask().execute();
		}
	};
	/** Sending and joining talk to the server, so they run off the UI thread, in order. */
	private ExecutorService mSender = Executors.newSingleThreadExecutor();

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.resetNotificationCounter(mJid);
			mXxService.clearNotification(mJid);
			if (isRoom) {
				joinRoom();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService = null;
		}
	};

	public void setCallbackUpload(CallbackUpload callbackUpload) {
		mCallbackUpload = callbackUpload;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		isRemoveGroup = false;

		mJid = readJid(getIntent());
		isRoom = isRoomJid(mJid);
		Log.d(TAG, "chat with:" + mJid + " room:" + isRoom);
		if (isRoom) {
			sJoinName = PreferenceUtils.getPrefString(this, "account",
					PreferenceUtils.getPrefString(this, "real_account", ""));
		}
		switchChild(getIntent().getLongExtra("child_id", 0L));

		mTitle = (TextView) findViewById(R.id.text_title);
		Button back = (Button) findViewById(R.id.btn_come_back);
		back.setOnClickListener(this);
		Button detail = (Button) findViewById(R.id.btn_release);
		detail.setOnClickListener(this);
		detail.setVisibility(isRoom ? View.VISIBLE : View.GONE);
		mListView = (ListView) findViewById(R.id.chat_list);
		mInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_picture).setOnClickListener(this);

		mTitle.setText(isRoom ? roomTitle() : peerTitle());
		mAdapter = new ChatAdapter(this, null, FROM);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The group was left from its details screen: nothing more to show here.
		if (isRoom && isRemoveGroup) {
			isRemoveGroup = false;
			finish();
			return;
		}
		getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, mChatObserver);
		bindService(new Intent(this, XXService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		new LoadMessagesTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(mChatObserver);
		handler.removeCallbacks(reload);
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "Service wasn't bound!");
		}
		mXxService = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSender.shutdown();
		mAdapter.changeCursor(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_come_back:
			finish();
			break;
		case R.id.btn_release:
			String room = XMPPHelper.splitJidAndServer(mJid);
			Intent intent = new Intent(this, ContactGroupMembersListActivity.class);
			intent.putExtra("room_id", room);
			intent.putExtra("type", room.startsWith("clz-") ? "1" : "2");
			startActivity(intent);
			break;
		case R.id.chat_send:
			sendText(mInput.getText().toString().trim());
			break;
		case R.id.chat_picture:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			break;
		}
	}

	private static final int PICK_PICTURE = 1;
	/** Local path of the picture being uploaded, and its row. */
	private String mUploading;
	private long mUploadingRow;

	/**
	 * A picked picture (copied to a local file unless its uri is a file uri) goes up through the
	 * native uploader, one at a time; its file id then gives
	 * the URL that the photo message carries.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		if (mUploading != null) {
			Toast.makeText(this, R.string.chat_jobs_upload_busy, Toast.LENGTH_SHORT).show();
			return;
		}
		final String path = localPath(data.getData());
		if (path == null) {
			uploadFailed();
			return;
		}
		mUploading = path;
		if (mCallbackUpload != null) {
			mCallbackUpload.onStart(path);
		}
		mUploadingRow = storeUploadingRow(path);
		UploadFileJNI.setOnUploadCallback(this);
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				UploadFileApi.uploadFile(path, 1);
			}
		});
	}

	@Override
	public void onProcess(final String percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallbackUpload != null) {
					mCallbackUpload.onProgress(percent);
				}
			}
		});
	}

	@Override
	public void onResult(String result) {
		final FileBean bean = JsonParser.fromJsonObject(result, FileBean.class);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bean == null || bean.data == null || bean.data.file_id == null) {
					uploadFailed();
					return;
				}
				UploadFileApi.uploadFileInfo(ChatActivity.this, mUploadHandler, bean.data.file_id);
			}
		});
	}

	private Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			UploadFileInfo info = (UploadFileInfo) msg.obj;
			if (info == null || info.code != 0 || mUploading == null) {
				uploadFailed();
				return;
			}
			MessageEntity entity = pictureEntity(info.message, mUploading);
			mUploading = null;
			if (mCallbackUpload != null) {
				mCallbackUpload.onFinish();
			}
			send(entity, mUploadingRow);
		}
	};

	/** A failed upload leaves no row. */
	private void uploadFailed() {
		Toast.makeText(this, R.string.chat_jobs_upload_failed, Toast.LENGTH_SHORT).show();
		if (mUploading != null) {
			mUploading = null;
			deleteRow(((SollarioApplication) getApplication()).operationDBHelper, mUploadingRow);
		}
	}

	/** The file path of a picked picture; a content uri is copied to the cache first. */
	private String localPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return in == null ? null : FileUtil.saveFileToExtenalStorage(this,
					"picture_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext), in);
		} catch (IOException e) {
			Log.w(TAG, "picture copy failed", e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "picture copy close failed", e);
			}
		}
	}

	private static void deleteRow(DBHelper dbHelper, long row) {
		dbHelper.chatUtil.delete("_id = ?", new String[] { String.valueOf(row) });
	}

	private static MessageEntity pictureEntity(String url, String path) {
		java.io.File f = new java.io.File(path);
		MessageEntity entity = new MessageEntity();
		entity.msgType = 1;
		entity.file = entity.new FileContent();
		entity.file.url = url;
		entity.file.name = f.getName();
		entity.file.length = String.valueOf(f.length());
		return entity;
	}

	/**
	 * The outgoing picture's row, stored before the upload with its local path and this account as
	 * group_msg_from, so that ChatAdapter shows the upload's progress on it (the list's last row).
	 * The sent message's body replaces its own.
	 */
	private long storeUploadingRow(String path) {
		String account = PreferenceUtils.getPrefString(this, "real_account", "");
		ContentValues values = new ContentValues();
		values.put("from_me", 1);
		values.put("jid", mJid);
		values.put("self_jid", account + "@" + PreferenceUtils.getPrefString(this, "server", "chat.example"));
		values.put("message", JsonParser.toJsonObject(pictureEntity(path, path)));
		values.put("msg_type", 1);
		values.put("type", isRoom ? 1 : 0);
		values.put("group_msg_from", account);
		values.put("delivery_status", 1); // not a queued row: its local path is never sent
		values.put("date", System.currentTimeMillis());
		DBHelper dbHelper = ((SollarioApplication) getApplication()).operationDBHelper;
		long row = dbHelper.chatUtil.insert(values);
		Cursor cursor = dbHelper.chatUtil.query(new String[] { "_id" }, SELECTION, new String[] { mJid }, null);
		if (mCallbackUpload != null) {
			mCallbackUpload.onUploadCurrentPosition(cursor.getCount() - 1);
		}
		cursor.close();
		return row;
	}

	/**
	 * The body is the MessageEntity JSON that SmackImpl and ChatAdapter read; SmackImpl stores the
	 * outgoing row (or queues it when offline, for one-to-one).
	 */
	private void sendText(String text) {
		if (text.length() == 0) {
			return;
		}
		MessageEntity entity = new MessageEntity();
		entity.msgType = 0;
		entity.msg = entity.new Message();
		entity.msg.text = text;
		if (send(entity, -1)) {
			mInput.setText("");
		}
	}

	/**
	 * Sends a text or file message through the bound service; false when not bound. A row id of 0
	 * or more is the message's row, stored already: the sent body replaces its own. Unsent, the row
	 * goes, and what SmackImpl makes of the send stays (a queued row for one-to-one, none for a
	 * room).
	 */
	private boolean send(MessageEntity entity, final long row) {
		final XXService service = mXxService;
		final DBHelper dbHelper = ((SollarioApplication) getApplication()).operationDBHelper;
		if (service == null) {
			Toast.makeText(this, R.string.chatscreen_not_connected, Toast.LENGTH_SHORT).show();
			if (row >= 0) {
				deleteRow(dbHelper, row);
			}
			return false;
		}
		final int type = entity.msgType;
		entity.time = System.currentTimeMillis();
		entity.child_id = PreferenceUtils.getPrefLong(this, "children", 0L);
		final String body = JsonParser.toJsonObject(entity);
		final String to = mJid;
		final boolean room = isRoom;
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				SmackImpl smack = SmackImpl.getInstance(service);
				boolean online = smack.isAuthenticated();
				if (room) {
					smack.sendGroupMessage(to, body, type, row < 0);
				} else {
					smack.sendMessage(to, body, type, row < 0);
				}
				if (row >= 0 && online) {
					ContentValues values = new ContentValues();
					values.put("message", body);
					dbHelper.chatUtil.update(values, "_id = ?", new String[] { String.valueOf(row) });
				} else if (row >= 0) {
					deleteRow(dbHelper, row);
				}
			}
		});
		return true;
	}

	/**
	 * Joins the room with sJoinName; SmackImpl keeps an already joined room as it is.
	 */
	private void joinRoom() {
		final XXService service = mXxService;
		final String room = mJid;
		final String nick = sJoinName;
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				boolean joined = SmackImpl.getInstance(service).createMultiUserChatForResult(room, nick);
				Log.d(TAG, "join room " + room + " as " + nick + ":" + joined);
			}
		});
	}

	/**
	 * Data uri first, then the "jid" extra, then the "JID" user part at the chat server. Resource
	 * dropped and lower-cased as SmackImpl stores incoming jids.
	 */
	private String readJid(Intent intent) {
		String jid = null;
		Uri data = intent.getData();
		if (data != null) {
			jid = data.toString();
		}
		if (jid == null || jid.length() == 0) {
			jid = intent.getStringExtra("jid");
		}
		if (jid == null || jid.length() == 0) {
			jid = intent.getStringExtra("JID");
		}
		if (jid == null) {
			jid = "";
		}
		if (jid.contains("/")) {
			jid = jid.split("/")[0];
		}
		// A bare user part (room member lists) gets the chat server.
		if (jid.length() > 0 && !jid.contains("@")) {
			jid = jid + "@" + PreferenceUtils.getPrefString(this, "server", "chat.example");
		}
		return jid.toLowerCase();
	}

	private boolean isRoomJid(String jid) {
		int at = jid.indexOf('@');
		if (at >= 0 && jid.substring(at + 1).startsWith("conference.")) {
			return true;
		}
		return ((SollarioApplication) getApplication()).getGroupList().contains(jid);
	}

	/**
	 * A notification names the child whose table holds the message; that child becomes the
	 * current one, as a tap on it in ConversationFragment does.
	 */
	private void switchChild(long childId) {
		if (childId == 0 || childId == PreferenceUtils.getPrefLong(this, "children", 0L)) {
			return;
		}
		SollarioApplication app = (SollarioApplication) getApplication();
		DBHelper dbHelper = app.DBMap.get(String.valueOf(childId));
		if (dbHelper == null) {
			return;
		}
		Cursor cursor = getContentResolver().query(ChildrenProvider.CONTENT_URI, null, "child_id = ?",
				new String[] { String.valueOf(childId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				PreferenceUtils.setPrefString(this, "name", cursor.getString(cursor.getColumnIndex("name")));
			}
			cursor.close();
		}
		PreferenceUtils.setPrefLong(this, "children", childId);
		RestClient.childrenId = childId;
		app.operationDBHelper = dbHelper;
		sendBroadcast(new Intent("com.sollario.parent.action.intent.CHAT_TABLE_CHANGE"));
	}

	/**
	 * Class rooms "clz-…" show the part after the last '-', others their name.
	 */
	private String roomTitle() {
		String room = XMPPHelper.splitJidAndServer(mJid);
		if (room.startsWith("clz-")) {
			return room.substring(room.lastIndexOf("-") + 1);
		}
		return room;
	}

	/**
	 * Contact nick name (parents with 爸爸/妈妈), else the user part.
	 */
	private String peerTitle() {
		String user = XMPPHelper.splitJidAndServer(mJid);
		String title = user;
		DBHelper dbHelper = ((SollarioApplication) getApplication()).operationDBHelper;
		if (dbHelper == null) {
			return title;
		}
		Cursor cursor = dbHelper.contactUtil.query(new String[] { "nick_name", "gender", "user_role" },
				"jid = ? OR name = ?", new String[] { user, user }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
				int role = cursor.getInt(cursor.getColumnIndex("user_role"));
				String gender = cursor.getString(cursor.getColumnIndex("gender"));
				if (nickName != null && nickName.length() > 0) {
					title = nickName;
					if (role == 4) {
						title += "F".equals(gender) ? "妈妈" : "爸爸";
					}
				}
			}
			cursor.close();
		}
		return title;
	}

	private class LoadMessagesTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			DBHelper dbHelper = ((SollarioApplication) getApplication()).operationDBHelper;
			if (dbHelper == null) {
				return null;
			}
			Cursor cursor = dbHelper.chatUtil.query(FROM, SELECTION, new String[] { mJid }, SORT_ORDER);
			if (cursor != null) {
				// Runs the query here rather than on the first bind.
				cursor.getCount();
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (result == null) {
				return;
			}
			if (isFinishing()) {
				result.close();
				return;
			}
			mAdapter.changeCursor(result);
			if (firstLoad && result.getCount() > 0) {
				mListView.setSelection(result.getCount() - 1);
				firstLoad = false;
			}
		}
	}
}
