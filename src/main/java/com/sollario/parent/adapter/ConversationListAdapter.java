package com.sollario.parent.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.model.MessageEntity;
import com.sollario.parent.model.SchoolBean;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.TimeUtil;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;
import com.sollario.parent.widget.swipelistview.SwipeListView;

/**
 * Rows of the conversation list, one per conversation (the latest chat row of each jid): avatar,
 * name, time, last message and unread count on the front view, a delete button on the back view
 * that removes the whole conversation. System senders and tagged messages are named after what
 * they carry (news, homework, arrival...), rooms after the room, people after their contact row.
 */
public class ConversationListAdapter extends CursorAdapter {

	private static final String TAG_NEWS = "<NEWS>_";
	private static final String TAG_COLLECTNO = "<COLLECTNO>_";
	private static final String TAG_INSCHOOL = "<INSCHOOL>_";
	private static final String TAG_OUTSCHOOL = "<OUTSCHOOL>_";
	private static final String TAG_TRAINORDER = "<TRAINORDER>_";
	private static final String TAG_TRAIN_ORDER = "<TRAIN_ORDER>_";
	private static final String TAG_QA = "<QA>_";
	private static final String TAG_HOMEWORKANSWER = "<HOMEWORKANSWER>_";
	private static final String TAG_GAME = "<GAME>_";
	private static final String TAG_SENDTIME = "<SENDTIME>_";
	private static final String TAG_EVALUATION = "<EVALUATION>_";
	private static final String TAG_TRAININGREC = "<TRAININGREC>_";

	private static final String[] CONTACT_PROJECTION = { "nick_name", "gender", "user_role" };

	private LayoutInflater mInflater;
	private SwipeListView mSwipeList;
	private ImageCache imageCache = ImageCache.getInstance();

	public ConversationListAdapter(Context context) {
		super(context, null, 0);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list the rows sit in; its open rows are closed after a delete.
	 */
	public void setSwipeList(SwipeListView swipeList) {
		mSwipeList = swipeList;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.adapter_conversation_list_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.conversation_avatar);
		holder.name = (TextView) view.findViewById(R.id.conversation_name);
		holder.time = (TextView) view.findViewById(R.id.conversation_time);
		holder.message = (TextView) view.findViewById(R.id.conversation_message);
		holder.unread = (TextView) view.findViewById(R.id.conversation_unread);
		holder.delete = (Button) view.findViewById(R.id.conversation_delete);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		final String jid = cursor.getString(cursor.getColumnIndex("jid"));
		final String selfJid = cursor.getString(cursor.getColumnIndex("self_jid"));
		String message = cursor.getString(cursor.getColumnIndex("message"));
		if (message == null) {
			message = "";
		}
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String groupFrom = cursor.getString(cursor.getColumnIndex("group_msg_from"));

		String tag = getTag(jid, message);
		String user = XMPPHelper.splitJidAndServer(stripTag(jid));
		holder.avatar.setTag(user);
		if (jid.startsWith("unipolar_") || tag != null) {
			holder.name.setText(getSystemTitle(jid, tag));
			holder.avatar.setImageResource(R.drawable.logo_new);
		} else if (type == 1) {
			// room: class rooms "clz-..." show the part after the last "-"
			holder.name.setText(user.substring(user.lastIndexOf("-") + 1));
			holder.avatar.setImageResource(user.startsWith("clz") ? R.drawable.ic_group_class
					: R.drawable.ic_group_disscuss);
		} else {
			holder.name.setText(getContactName(user));
			showAvatar(holder.avatar, stripTag(jid), user);
		}

		String text = getMessageText(message, tag);
		if (type == 1 && groupFrom != null && groupFrom.length() > 0) {
			text = groupFrom + ": " + text;
		}
		holder.message.setText(text);
		holder.time.setText(DateUtils.isToday(date) ? TimeUtil.getChatTime(date) : TimeUtil.getDateTime(date));

		int unread = getUnreadCount(jid, selfJid);
		if (unread > 0) {
			holder.unread.setText(String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteConversation(jid, selfJid);
			}
		});
	}

	/**
	 * The message tag of a row: the one the jid ends with, else the one the message starts with.
	 */
	private static String getTag(String jid, String message) {
		int start = jid.indexOf('<');
		if (start >= 0) {
			return jid.substring(start);
		}
		return getOwnTag(message);
	}

	/**
	 * The tag the message starts with, or null.
	 */
	private static String getOwnTag(String message) {
		int end = message.indexOf(">_");
		if (message.startsWith("<") && end > 0) {
			return message.substring(0, end + 2);
		}
		return null;
	}

	private static String stripTag(String jid) {
		int start = jid.indexOf('<');
		return start >= 0 ? jid.substring(0, start) : jid;
	}

	private String getSystemTitle(String jid, String tag) {
		int title;
		if (jid.startsWith("unipolar_homework")) {
			title = R.string.conversation_title_homework;
		} else if (jid.startsWith("unipolar_notice")) {
			title = R.string.conversation_title_notice;
		} else if (TAG_NEWS.equals(tag)) {
			title = R.string.conversation_title_news;
		} else if (TAG_COLLECTNO.equals(tag)) {
			title = R.string.conversation_title_collectno;
		} else if (TAG_INSCHOOL.equals(tag)) {
			title = R.string.conversation_title_inschool;
		} else if (TAG_OUTSCHOOL.equals(tag)) {
			title = R.string.conversation_title_outschool;
		} else if (TAG_TRAINORDER.equals(tag) || TAG_TRAIN_ORDER.equals(tag)) {
			title = R.string.conversation_title_train_order;
		} else if (TAG_QA.equals(tag)) {
			title = R.string.conversation_title_qa;
		} else if (TAG_HOMEWORKANSWER.equals(tag)) {
			title = R.string.conversation_title_homework_answer;
		} else if (TAG_GAME.equals(tag)) {
			title = R.string.conversation_title_game;
		} else if (TAG_SENDTIME.equals(tag)) {
			title = R.string.conversation_title_sendtime;
		} else if (TAG_EVALUATION.equals(tag)) {
			title = R.string.conversation_title_evaluation;
		} else if (TAG_TRAININGREC.equals(tag)) {
			title = R.string.conversation_title_trainingrec;
		} else {
			title = R.string.conversation_title_system;
		}
		return mContext.getString(title);
	}

	/**
	 * The contact's nickname (parents with 爸爸/妈妈 added), or the user part when the contact is
	 * not stored.
	 */
	private String getContactName(String user) {
		SollarioApplication app = (SollarioApplication) mContext.getApplicationContext();
		if (app.operationDBHelper == null) {
			return user;
		}
		String name = user;
		Cursor c = app.operationDBHelper.contactUtil.query(CONTACT_PROJECTION, "jid = ? OR name = ?",
				new String[] { user, user }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				String nickName = c.getString(c.getColumnIndex("nick_name"));
				int role = c.getInt(c.getColumnIndex("user_role"));
				if (nickName != null && nickName.length() > 0) {
					name = nickName;
					if (role == 4) {
						name += "F".equals(c.getString(c.getColumnIndex("gender")))
								? mContext.getString(R.string.conversation_mother)
								: mContext.getString(R.string.conversation_father);
					}
				}
			}
			c.close();
		}
		return name;
	}

	/**
	 * Avatar from the memory cache, else the default one until the vCard task brings it. The
	 * view's tag tells whether the row still shows this user when the task ends.
	 */
	private void showAvatar(final ImageView avatar, String jid, final String user) {
		Bitmap bitmap = imageCache.getBitmapFromMemCache(user);
		if (bitmap != null) {
			avatar.setImageBitmap(bitmap);
			return;
		}
		avatar.setImageResource(R.drawable.ic_avatar);
		VCardTask task = new VCardTask(mContext, jid);
		task.setVCardCallback(new VCardTask.VCardCallback() {

			@Override
			public void onFinish(Bitmap result) {
				if (user.equals(avatar.getTag())) {
					avatar.setImageBitmap(result);
				}
			}
		});
		task.execute(user);
	}

	/**
	 * The text shown for the last message: its own tag and the trailing "$$<child id>$$" are dropped,
	 * JSON bodies give their text or a [图片]/[语音]/[视频] mark, school messages their record text,
	 * game messages lose the app id and training records the class id.
	 */
	private String getMessageText(String message, String tag) {
		String text = message;
		String ownTag = getOwnTag(message);
		if (ownTag != null) {
			text = text.substring(ownTag.length());
		}
		if (text.endsWith("$$") && text.indexOf("$$") < text.lastIndexOf("$$")) {
			text = text.substring(0, text.indexOf("$$"));
		}
		if (text.startsWith("{") && text.endsWith("}")) {
			if (TAG_INSCHOOL.equals(tag) || TAG_OUTSCHOOL.equals(tag)) {
				SchoolBean school = JsonParser.fromJsonObject(text, SchoolBean.class);
				return school != null && school.msg != null ? school.msg : "";
			}
			MessageEntity entity = JsonParser.fromJsonObject(text, MessageEntity.class);
			if (entity != null) {
				switch (entity.msgType) {
				case 0:
					return entity.msg != null && entity.msg.text != null ? entity.msg.text : "";
				case 1:
					return mContext.getString(R.string.conversation_msg_image);
				case 2:
					return mContext.getString(R.string.conversation_msg_audio);
				case 3:
					return mContext.getString(R.string.conversation_msg_video);
				default:
					break;
				}
			}
			return text;
		}
		if (TAG_GAME.equals(tag)) {
			if (text.contains("<GAMEID>_")) {
				text = text.substring(0, text.indexOf("<GAMEID>_"));
			} else if (text.lastIndexOf("_") > 0) {
				text = text.substring(0, text.lastIndexOf("_"));
			}
		} else if (TAG_TRAININGREC.equals(tag) && text.indexOf("/") >= 0) {
			text = text.substring(text.indexOf("/") + 1);
		}
		return text;
	}

	/**
	 * Incoming rows of the conversation still unread (delivery_status 0).
	 */
	private int getUnreadCount(String jid, String selfJid) {
		SollarioApplication app = (SollarioApplication) mContext.getApplicationContext();
		if (app.operationDBHelper == null) {
			return 0;
		}
		Cursor c;
		if (selfJid != null) {
			c = app.operationDBHelper.chatUtil.query(new String[] { "_id" },
					"jid = ? AND self_jid = ? AND from_me = 0 AND delivery_status = 0",
					new String[] { jid, selfJid }, null);
		} else {
			c = app.operationDBHelper.chatUtil.query(new String[] { "_id" },
					"jid = ? AND from_me = 0 AND delivery_status = 0", new String[] { jid }, null);
		}
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/**
	 * Deletes every chat row of the conversation and closes the open row. The chat table tells
	 * its observers of the change, so the conversation list reloads.
	 */
	private void deleteConversation(String jid, String selfJid) {
		SollarioApplication app = (SollarioApplication) mContext.getApplicationContext();
		if (app.operationDBHelper != null) {
			if (selfJid != null) {
				app.operationDBHelper.chatUtil.delete("jid = ? AND self_jid = ?", new String[] { jid, selfJid });
			} else {
				app.operationDBHelper.chatUtil.delete("jid = ?", new String[] { jid });
			}
		}
		if (mSwipeList != null) {
			mSwipeList.closeOpenedItems();
		}
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView message;
		TextView unread;
		Button delete;
	}
}
