/*
 * Abstract started service that turns incoming messages into status-bar notifications.
 * notifyClient picks or allocates a notification id per sender and calls setNotification to build
 * a fresh Notification. That notification's title, ticker, body and tap target depend on the
 * sender's JID and on a tag at the start of the message. notifyClient then adds LED settings and
 * optional vibration and posts the notification while holding a partial wake lock. Per-sender
 * counts and ids live in two maps shared with the public reset and clear methods, and onCreate
 * must run first because it creates the wake lock, vibrator, manager and reusable chat intent.
 */
package com.sollario.parent.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.ChildQuestionDynamicActivity;
import com.sollario.parent.CollectionCenterActivity;
import com.sollario.parent.GameDetailActivity;
import com.sollario.parent.LearningEvaluationActivity;
import com.sollario.parent.MyOrderFormActivity;
import com.sollario.parent.NewsCenterActivity;
import com.sollario.parent.R;
import com.sollario.parent.SchoolMessageActivity;
import com.sollario.parent.TeacherAreaActivtiy;
import com.sollario.parent.TrainingClassDetailsActivity;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.SollarioResourcesActivity;
import com.sollario.parent.model.MessageEntity;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.XMPPHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {
	private static final String  TAG = BaseService.class.getSimpleName();

    private static final int MAX_TICKER_MSG_LEN = 50;
    private static final String APP_NAME = "xx"; 

	/**
	 * Partial wake lock created in onCreate and held only while notifyClient builds and posts a
	 * notification, keeping the CPU awake for that span.
	 */
	protected PowerManager.WakeLock mWakeLock;

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * A single chat intent reused for every chat notification; notifyClient and setNotification
	 * overwrite its extras, data and flags each time.
	 */
	private Intent mNotificationIntent;
	private Vibrator mVibrator;

	/**
	 * Message count per sender key since the last resetNotificationCounter; a count above 1
	 * becomes the notification's number.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	/**
	 * Notification id per sender key, kept after clearNotification so a later message from the
	 * same sender reuses that id and replaces its notification.
	 */
	private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);

	/**
	 * The pre-increment in notifyClient makes the first per-sender id 3, keeping these ids apart
	 * from SERVICE_NOTIFICATION's value of 1.
	 */
	private int mLastNotificationId = 2;

	protected static int SERVICE_NOTIFICATION = 1;
	
	/**
	 * Returns no binder, so clients that bind get no interface; the service works only when
	 * started.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "called onBind()");
		return null;
	}

	/**
	 * Called when all clients have disconnected.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "called onUnbind()");
		return super.onUnbind(intent);
	}

	/**
	 * Called when a client has reconnected.
	 */
	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "called onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "called onCreate()");
		super.onCreate();

		mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);

		// Sets up the notification manager and the shared chat intent that notifyClient and
		// setNotification rely on.
		addNotificationMGR();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "called onDestroy()");
		super.onDestroy();
	}

	/**
	 * Called when a client calls startService().
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "called onStartCommand()");
		// START_STICKY asks the system to recreate the service after it is killed, later calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}

	private void addNotificationMGR() {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotificationIntent = new Intent(this, ChatActivity.class);
	}
	
	/**
	 * Does nothing when notify is false. The child_id extra goes onto the shared chat intent
	 * before setNotification wraps that intent in a PendingIntent. setLEDNotification must run
	 * after setNotification, because setNotification replaces mNotification and resets its flags.
	 */
	protected void notifyClient(String from, String fromJid, String message, boolean notify,long childId) {
		
		if(notify){
			mNotificationIntent.putExtra("child_id", childId);
			mWakeLock.acquire();
			setNotification(from, fromJid, message);
			setLEDNotification();
			int notificationId = -1;
			// A new sender gets the next id: with mLastNotificationId at 2, the first sender gets
			// 3 and the next new sender 4, while repeat messages from the first sender update
			// notification 3 in place.
			if (mNotificationId.containsKey(from)) {
				// update the notification
				notificationId = mNotificationId.get(from);
			} else {
				// or make a new one
				notificationId = ++mLastNotificationId;
				mNotificationId.put(from, notificationId);
			}

			// Vibration for 400 ms stays on unless the vibration_list preference is false.
			boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
			if(vibraNotify){
				mVibrator.vibrate(400);
			}

			mNotificationManager.notify(notificationId, mNotification);
			mWakeLock.release();
		}
		

	}
	
	/**
	 * Builds mNotification for one message. jid is the sender key, userId an optional display id
	 * that falls back to jid, and message is either a JSON MessageEntity or a plain string that
	 * may start with a tag such as <QA>_. The title comes from the jid and the ticker from the
	 * message, while the tap target is chosen by jid prefix first and then by message tag.
	 */
	private void setNotification(String jid, String userId, String message) {
		
        int mNotificationCounter = 0;
        if(mNotificationCount.containsKey(jid))
        	mNotificationCounter = mNotificationCount.get(jid);
		// The count goes 1, 2, 3 for successive messages from the same jid until
		// resetNotificationCounter removes the entry.
		mNotificationCounter++;
		mNotificationCount.put(jid, mNotificationCounter);
		
		String author = (userId != null && userId.length() != 0) ? userId : jid;

		String title = null, ticker = null;
		PendingIntent contentIntent = null;
		
		// Senders whose jid starts with one of the unipolar prefixes get fixed titles and skip the
		// contact lookup.
		if(jid.startsWith("unipolar_homework")){
			title = "作业通知";
		}else if(jid.startsWith("unipolar_notice")){
			title = "注意通知";
		}else if(jid.startsWith("unipolar_system")){
			title = "新闻通知";
		}else if(jid.startsWith("clz")){
			// The title is the text after the last hyphen of the split jid; with no hyphen,
			// lastIndexOf returns -1 and the whole string is used.
			String name = XMPPHelper.splitJidAndServer(jid);
            title = name.substring(name.lastIndexOf("-")+1,name.length());
		}else if(jid.endsWith("@conference.chat.example")){
			title = author;
		}else {
			
			// quotes are doubled so the value stays inside the SQL literal
			String safeAuthor = author.replace("'", "''");
			String select = "jid" + " = " + "'" + safeAuthor + "'" + " OR "
	                + "name" + " = " + "'" + safeAuthor + "'";
	        Cursor cursor = null;
	        // The lookup is skipped for authors containing unipolar_service or when the
	        // application's database helper is null; the title then falls back to author.
	        if(!author.contains("unipolar_service") && ((SollarioApplication)getApplication()).operationDBHelper != null)
	        	cursor = ((SollarioApplication)getApplication()).operationDBHelper.contactUtil.query(PROJECTION, select, null, null);
	        
	        if (cursor!= null) {
	        	// Only the first row matching author by jid or by name is used.
	        	cursor.moveToFirst();
	            if (cursor.getCount() > 0) {
	            	int role = cursor.getInt(cursor.getColumnIndex("user_role"));
	            	String name = cursor.getString(cursor.getColumnIndex("nick_name"));
	            	String gender = cursor.getString(cursor.getColumnIndex("gender"));
	            	Log.d(TAG, "nickname:"+name);
	            	// Contacts with role 4 get a suffix after the nickname: one suffix when gender
	            	// is F and another for any other value.
	            	if(role==4){
	            		 if(gender.equals("F"))
	 	            		 name = name+"妈妈";
	 	            	 else
	 	            		 name = name+"爸爸";
	            	}
	            	title = name;
	            } else {
	            	title = author;
	            }
	            cursor.close();
	        } else {
	        	title = author;
	        }
			
		}
		
	
		// The ticker preference defaults to true. When it is false, the ticker is just the author,
		// but the later branches for system and tagged messages overwrite the ticker either way.
		boolean isTicker = PreferenceUtils.getPrefBoolean(this,"ticker", true);
		
		if(isTicker){
			// A string wrapped in braces is parsed as a MessageEntity. Type 0 uses its text, and
			// types 1 to 3 replace message with a fixed media label. Any other type leaves the
			// ticker unset here and message as the raw JSON.
			if(message.startsWith("{") && message.endsWith("}")){
				MessageEntity _msg = (MessageEntity)JsonParser.fromJsonObject(message, MessageEntity.class);
				int msgType = _msg.msgType;
				switch(msgType){
				case 0:
					message = _msg.msg.text;
					String summary = message;
					// Shortening rule: cut at the first newline, or at 50 characters when that
					// newline lies beyond 50 or the text is longer than 50, then append [...]. For
					// example, "hi\nthere" becomes "hi [...]", and a 60-character line becomes its
					// first 50 characters plus [...]. A short single line stays whole because
					// index stays 0.
					int index = message.indexOf('\n');
                    if (index < 0)
                        index = 0;
                    if (index > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN)
                        index = MAX_TICKER_MSG_LEN;
                    if(index>0){
                    	summary = message.substring(0, index);
                        summary += " [...]";
                    }
					ticker = title + ":\n" + summary;
					break;
				case 1:
					message = "图片";
					ticker = title + ":\n" + "[图片]";
					break;
				case 2:
					message = "语音";
					ticker = title + ":\n" + "[语音]";
					break;
				case 3:
					message = "视频";
					ticker = title + ":\n" + "[视频]";
					break;
				default:
					break;
				}
			} else {
				// Works on a copy so message keeps its tag for the tap-target checks below; for
				// display, the listed tags are stripped through their first underscore.
				String msg = message;
				if (msg.startsWith("<QA>_") || msg.startsWith("<EVALUATION>_") || msg.startsWith("<SENDTIME>_") || msg.startsWith("<GAME>_") || msg.startsWith("<HOMEWORKANSWER>_"))
					msg = msg.substring(msg.indexOf("_") + 1, msg.length());
				// Drops everything from <GAMEID>_ on. When that tag's underscore is the last one,
				// lastIndexOf minus 8 is where the 8-character <GAMEID> starts, so
				// "Play<GAMEID>_12" becomes "Play".
				if (msg.contains("<GAMEID>_"))
					msg = msg.substring(0,(msg.lastIndexOf("_") - 7) - 1);
				int index = msg.indexOf('\n');
	            if (index < 0)
	                index = 0;
	            if (index > MAX_TICKER_MSG_LEN || msg.length() > MAX_TICKER_MSG_LEN)
	                index = MAX_TICKER_MSG_LEN;
	            if(index>0){
	            	msg = msg.substring(0, index);
	                msg += " [...]";
	            }
				ticker = title + ":\n" + msg;
			}			
		}else{
			ticker = author;	
		}

		// The three unipolar jid prefixes are checked first, so their messages never reach the tag
		// branches. Other senders are routed by the message's leading tag, and untagged messages
		// open the chat screen. Every PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT,
		// so a new one for the same activity and data replaces the extras of an earlier one.
		if (jid.startsWith("unipolar_homework")) {
			Intent mIntentFeeds = new Intent(this, TeacherAreaActivtiy.class);
			contentIntent = PendingIntent.getActivity(this, 0, mIntentFeeds, PendingIntent.FLAG_UPDATE_CURRENT);
		} else if(jid.startsWith("unipolar_notice")) {
			Intent mIntentFeeds = new Intent(this, TeacherAreaActivtiy.class);
			contentIntent = PendingIntent.getActivity(this, 0, mIntentFeeds, PendingIntent.FLAG_UPDATE_CURRENT);
		} else if(jid.startsWith("unipolar_system")) {
			Intent mIntentFeeds = null;
			if(message.startsWith("<NEWS>_"))
				mIntentFeeds = new Intent(this,NewsCenterActivity.class);
			else if(message.startsWith("<COLLECTNO>_"))
				mIntentFeeds = new Intent(this,CollectionCenterActivity.class);
			else if(message.startsWith("<INSCHOOL>_"))
				mIntentFeeds = new Intent(this,SchoolMessageActivity.class).putExtra("JID", jid).putExtra("title", "到校信息").putExtra("type", "Y");
			else if(message.startsWith("<OUTSCHOOL>_"))
				mIntentFeeds = new Intent(this,SchoolMessageActivity.class).putExtra("JID", jid).putExtra("title", "离校信息").putExtra("type", "N");
			else if(message.startsWith("<TRAIN_ORDER>_"))
				mIntentFeeds = new Intent(this,MyOrderFormActivity.class);
			// A system message with none of the listed tags gets no tap target, and contentIntent
			// stays null.
			if(mIntentFeeds != null)
				contentIntent = PendingIntent.getActivity(this, 0, mIntentFeeds, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Each substring offset equals its tag's length, e.g. 7 for <NEWS>_ and 14 for
			// <TRAIN_ORDER>_, so the body shows only the text after the tag.
			if(message.startsWith("<NEWS>_"))
				message = message.substring(7, message.length());
			else if(message.startsWith("<COLLECTNO>_"))
				message = message.substring(12, message.length());
			else if(message.startsWith("<TRAIN_ORDER>_"))
				message = message.substring(14, message.length());
			else if(message.startsWith("<INSCHOOL>_"))
				message = message.substring(11, message.length());
			else if(message.startsWith("<OUTSCHOOL>_"))
				message = message.substring(12, message.length());
            ticker = title+":\n"+message;		} else if(message.startsWith("<QA>_")) {
			Intent mIntent = new Intent(this,ChildQuestionDynamicActivity.class);

			mIntent.putExtra("hasRZB","Y");
			mIntent.putExtra("type",0);
			mIntent.putExtra("jid", jid);
			mIntent.putExtra("title", "子女提问");

			contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			message = message.substring(5, message.length());
			ticker = title + ":\n" + message;
		} else if(message.startsWith("<GAME>_")){
			int app_id = 0;
			// The game id is the text between the last underscore and the first $$, so
			// "<GAME>_Play_12$$" gives 12. Without a $$ after that underscore, or with a
			// non-numeric id, app_id stays 0.
			int idStart = message.lastIndexOf("_") + 1;
			int idEnd = message.indexOf("$$");
			if(idStart > 0 && !"".equals(message.substring(idStart)) && idEnd > idStart) {
				try {
					app_id = Integer.parseInt(message.substring(idStart, idEnd));
				} catch (NumberFormatException e) {
					Log.w(TAG, "invalid app_id in message", e);
					app_id = 0;
				}
			}
			Intent mIntent = new Intent(this,GameDetailActivity.class);
			mIntent.putExtra("jid", jid);
			mIntent.putExtra("hasRZB", "Y");
			mIntent.putExtra("app_id",app_id);
								        
			contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			message = message.substring(7, message.length());	
			ticker = title + ":\n" + message;
		} else if(message.startsWith("<SENDTIME>_")){
			Intent mIntent = new Intent(this, SollarioResourcesActivity.class);
			mIntent.putExtra("hasRZB", "Y");
			mIntent.putExtra("jid",jid);
			mIntent.putExtra("type", 3);
			contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			message = message.substring(11, message.length());	
			ticker = title + ":\n" + message;
		} else if(message.startsWith("<EVALUATION>_")){
			Intent mIntent = new Intent(this, LearningEvaluationActivity.class);
			mIntent.putExtra("hasRZB", "Y");
			mIntent.putExtra("jid",jid);
			contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			message = message.substring(13, message.length());
			ticker = title + ":\n" + message;
		} else if(message.startsWith("<HOMEWORKANSWER>_")){
			Intent mIntent = new Intent(this, ChildQuestionDynamicActivity.class);
			mIntent.putExtra("hasRZB", "Y");
			mIntent.putExtra("jid",jid);
			mIntent.putExtra("type", 1);
			mIntent.putExtra("title", "作业情况");
	      
			contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			message = message.substring(17, message.length());
			ticker = title + ":\n" + message;
		}else if(message.startsWith("<TRAININGREC>_")){
			String mes = message;
			// Expects <TRAININGREC>_id/text: idStart lands just after the tag's own underscore, so
			// "<TRAININGREC>_42/New lesson" gives classId 42 and the body "New lesson". With no
			// slash, classId stays 0 and the whole message is kept. This branch keeps the ticker
			// computed above.
			int classId=0,index = 0;
			int slash = mes.indexOf("/");
			int idStart = mes.indexOf("_") + 1;
			if(slash > 0){
				index = slash + 1;
				if(idStart > 0 && idStart <= slash){
					try {
						classId=Integer.parseInt(mes.substring(idStart, slash));
					} catch (NumberFormatException e) {
						Log.w(TAG, "invalid classId in message", e);
						classId = 0;
					}
				}
			}
			Log.d(TAG, "classId=="+classId);
			Intent mIntent = new Intent(this, TrainingClassDetailsActivity.class);
			mIntent.putExtra("jid",jid);
			mIntent.putExtra("classId",classId);
			contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			message = message.substring(index, message.length());
		} else {
			// The jid as the data Uri makes each chat sender's PendingIntent distinct, and
			// CLEAR_TOP clears any activities above an existing ChatActivity in its task.
			Uri uri = Uri.parse(jid);
			
			mNotificationIntent.setData(uri);
			mNotificationIntent.putExtra("JID", userId);
			mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			contentIntent = PendingIntent.getActivity(this, 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		
		// Icon, ticker and current time go into a new Notification on each call; the badge number
		// is set only from a sender's second message on.
		mNotification = new Notification(R.drawable.logo_new, ticker,
				System.currentTimeMillis());
		mNotification.setLatestEventInfo(this, title, message, contentIntent);
		if (mNotificationCounter > 1) {
            mNotification.number = mNotificationCounter;
        }
		// This is an assignment, not an OR, so flags are reset to auto-cancel only;
		// setLEDNotification adds the lights flag afterwards.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;		
		
	}

	/**
	 * When the led preference is on (default true), gives the current mNotification a magenta
	 * light blinking 300 ms on and 1000 ms off.
	 */
	private void setLEDNotification() {
		boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
		if(isLEDNotify){
			mNotification.ledARGB = Color.MAGENTA;
			mNotification.ledOnMS = 300;
			mNotification.ledOffMS = 1000;
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	}
	
	/**
	 * Restarts the sender's count so that its next notification shows no number.
	 */
	public void resetNotificationCounter(String userJid) {
		mNotificationCount.remove(userJid);
	}

	/**
	 * Cancels the sender's notification if one was ever posted; the id mapping is kept for reuse.
	 */
	public void clearNotification(String jid) {
		if (mNotificationId.containsKey(jid)) {
            int notificationId = mNotificationId.get(jid);
            mNotificationManager.cancel(notificationId);
        }
	}

    public void clearAllNotifications() {
        mNotificationManager.cancelAll();
    }
    
    /**
     * Columns requested by the contact query; setNotification reads user_role, nick_name and
     * gender.
     */
    private static final String[] PROJECTION = new String[] {
        "jid",
        "name",
        "nick_name",
        "gender",
        "user_role",
        "date",
        "valid"
    };
}
