package com.sollario.parent.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.parent.SollarioApplication;
import com.sollario.parent.exception.XXException;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.smack.SmackImpl;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The background XMPP service. It logs in through SmackImpl off the UI thread, reports the result
 * to one registered callback, joins the child group rooms, and turns the messages SmackImpl stores
 * into notifications. An alarm has AlarmReceiver start it again, with a fresh login, when it is
 * gone.
 */
public class XXService extends BaseService {
	private static final String TAG = XXService.class.getSimpleName();

	/** Connection states passed to IConnectionStatusCallback. */
	public static final int CONNECTED = 0;
	public static final int DISCONNECTED = -1;

	public static final String LOGIN_FAILED = "login failed";
	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";

	private static final String MULTI_USER_CHAT_INIT = "com.sollario.parent.action.intent.MULTI_USER_CHAT_INIT";
	private static final String ROOM_DOMAIN = "@conference.chat.example";
	private static final long CHECK_SERVICE_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	private final IBinder mBinder = new XXBinder();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private IConnectionStatusCallback mConnectionStatusCallback;
	private volatile SmackImpl mSmackable;
	private Thread mConnectingThread;
	// set under the service lock once onDestroy has run
	private boolean mDestroyed;
	// the SmackImpl whose invitation listener is registered, and the room nickname in use
	private SmackImpl mInvitationListenerOwner;
	private volatile String mRoomNick;

	private final BroadcastReceiver mMultiUserChatInitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			joinRooms();
		}
	};

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mMultiUserChatInitReceiver, new IntentFilter(MULTI_USER_CHAT_INIT));
		scheduleServiceCheck();
	}

	/**
	 * A restart by AlarmReceiver logs in again with the stored account and password.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && AlarmReceiver.BOOT_COMPLETED_ACTION.equals(intent.getAction())
				&& !isAuthenticated()) {
			String account = PreferenceUtils.getPrefString(this, "real_account", "");
			String password = PreferenceUtils.getPrefString(this, "password", "");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				Login(account, password);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMultiUserChatInitReceiver);
		synchronized (this) {
			mDestroyed = true;
		}
		logout();
		super.onDestroy();
	}

	/**
	 * Has AlarmManager send AlarmReceiver its check now and then; it restarts this service when it
	 * is no longer running.
	 */
	private void scheduleServiceCheck() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction(AlarmReceiver.ALARM_ACTION);
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + CHECK_SERVICE_INTERVAL, CHECK_SERVICE_INTERVAL,
				pending);
	}

	/**
	 * Logs in on a background thread; the result arrives through the callback. A call while a
	 * login is still running is ignored.
	 */
	public void Login(final String account, final String password) {
		synchronized (this) {
			if (mConnectingThread != null) {
				Log.i(TAG, "a login is still going on");
				return;
			}
			mConnectingThread = new Thread("XXService-login") {
				@Override
				public void run() {
					try {
						SmackImpl smack = SmackImpl.getInstance(XXService.this);
						if (smack != mSmackable) {
							// the instance outlives the service that made it: tie it to this one,
							// on a fresh connection
							XmppConnectionManager.getInstance().getConnection().disconnect();
							smack.init(XXService.this);
						}
						mSmackable = smack;
						if (smack.login(account, password)) {
							synchronized (XXService.this) {
								if (mDestroyed) {
									// the service went away during the login; onDestroy's logout
									// could not undo it yet
									mSmackable = null;
									smack.logout();
								} else {
									loggedIn(smack, account);
								}
							}
						} else {
							postConnectionFailed(LOGIN_FAILED);
						}
					} catch (XXException e) {
						Log.e(TAG, "login failed", e);
						postConnectionFailed(e.getMessage() != null ? e.getMessage() : LOGIN_FAILED);
					} finally {
						synchronized (XXService.this) {
							mConnectingThread = null;
						}
					}
				}
			};
			mConnectingThread.start();
		}
	}

	private void loggedIn(SmackImpl smack, String account) {
		// the room nickname is the login name, as in the chat screen
		String nick = PreferenceUtils.getPrefString(this, "account", "");
		if (TextUtils.isEmpty(nick)) {
			nick = XMPPHelper.splitJidAndServer(account);
		}
		mRoomNick = nick;
		if (mInvitationListenerOwner != smack) {
			smack.addInvitationListener(nick);
			mInvitationListenerOwner = smack;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				joinRooms();
				if (mConnectionStatusCallback != null) {
					mConnectionStatusCallback.connectionStatusChanged(CONNECTED, "");
				}
			}
		});
	}

	/**
	 * Joins the rooms of the application's group list (on its own thread, in SmackImpl).
	 */
	private void joinRooms() {
		SmackImpl smack = mSmackable;
		if (smack == null || mRoomNick == null) {
			return;
		}
		List<String> rooms = new ArrayList<String>(((SollarioApplication) getApplication()).getGroupList());
		if (!rooms.isEmpty()) {
			smack.initMultiUserChat(rooms, mRoomNick);
		}
	}

	public boolean logout() {
		SmackImpl smack = mSmackable;
		mSmackable = null;
		mInvitationListenerOwner = null;
		mRoomNick = null;
		return smack != null && smack.logout();
	}

	public boolean isAuthenticated() {
		SmackImpl smack = mSmackable;
		return smack != null && smack.isAuthenticated();
	}

	/**
	 * Leaves the room and drops it from the group list, so later joins skip it.
	 */
	public void leaveRoom(String room, String user) {
		((SollarioApplication) getApplication()).getGroupList()
				.remove(room.contains("@") ? room : room + ROOM_DOMAIN);
		SmackImpl smack = mSmackable;
		if (smack != null && XmppConnectionManager.getInstance().getConnection().isConnected()) {
			smack.leaveRoom(room, user);
		}
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		mConnectionStatusCallback = callback;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/**
	 * Tells the callback, on the main thread, that the connection failed or was lost.
	 */
	public void postConnectionFailed(final String reason) {
		Log.i(TAG, "connection failed: " + reason);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnectionStatusCallback != null) {
					mConnectionStatusCallback.connectionStatusChanged(DISCONNECTED, reason);
				}
			}
		});
	}

	/**
	 * A message SmackImpl has stored: notify the user. from may carry a tag after the JID.
	 */
	public void newMessage(final String from, final String message, final long childId) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyClient(from, XMPPHelper.splitJidAndServer(from), message, true, childId);
			}
		});
	}

	public void rosterChanged() {
		SmackImpl smack = mSmackable;
		if (smack != null && !smack.isAuthenticated()) {
			postConnectionFailed(DISCONNECTED_WITHOUT_WARNING);
		}
	}
}
