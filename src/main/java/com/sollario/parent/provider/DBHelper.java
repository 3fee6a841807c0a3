package com.sollario.parent.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * One child's database (dirPath/fileName): the chat messages and the contacts seen for that child.
 * chatUtil and contactUtil read and write its two tables; every write notifies
 * ChatProvider.CONTENT_URI.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	public static final String TABLE_CHATS = "chats";
	public static final String TABLE_CONTACT = "contacts";

	// date: ms since epoch; from_me: 1 sent by this user; type: 0 one-to-one or system, 1 room;
	// msg_type: 0 text, 1 photo, 2 audio, 3 video; delivery_status: outgoing 0 queued, 1 sent,
	// 2 received by the peer, incoming 0 unread, 1 read; pid: the XMPP packet id
	private static final String CREATE_CHATS = "CREATE TABLE IF NOT EXISTS " + TABLE_CHATS + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "date INTEGER, "
			+ "from_me INTEGER DEFAULT 0, "
			+ "jid TEXT, "
			+ "self_jid TEXT, "
			+ "message TEXT, "
			+ "msg_type INTEGER DEFAULT 0, "
			+ "type INTEGER DEFAULT 0, "
			+ "group_msg_from TEXT, "
			+ "delivery_status INTEGER DEFAULT 0, "
			+ "pid TEXT)";

	// id: the server's user id; jid: mobile number; name: login name; nick_name: display name;
	// user_role: 2 student, 3 teacher, 4 parent; date: last update on the server, ms; valid: Y/N
	private static final String CREATE_CONTACTS = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id INTEGER, "
			+ "jid TEXT, "
			+ "self_jid TEXT, "
			+ "name TEXT, "
			+ "nick_name TEXT, "
			+ "gender TEXT, "
			+ "user_role INTEGER, "
			+ "date INTEGER, "
			+ "valid TEXT, "
			+ "child_id TEXT)";

	private final Context context;

	public final TableUtil chatUtil;
	public final TableUtil contactUtil;

	/**
	 * Opens nothing yet: the file is made by createDB or by the first read or write.
	 */
	public DBHelper(Context context, String dirPath, String fileName) {
		super(context.getApplicationContext(), new File(dirPath, fileName).getAbsolutePath(), null, DB_VERSION);
		this.context = context.getApplicationContext();
		chatUtil = new TableUtil(TABLE_CHATS);
		contactUtil = new TableUtil(TABLE_CONTACT);
	}

	/**
	 * Creates the database file with its tables.
	 */
	public void createDB() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CHATS);
		db.execSQL(CREATE_CONTACTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private void notifyChange() {
		context.getContentResolver().notifyChange(ChatProvider.CONTENT_URI, null);
	}

	/**
	 * Query, insert, update and delete on one table of this database.
	 */
	public class TableUtil {

		private final String table;

		TableUtil(String table) {
			this.table = table;
		}

		/**
		 * The cursor is told of changes to ChatProvider.CONTENT_URI, so adapters that requery
		 * follow the table.
		 */
		public Cursor query(String[] projection, String selection, String[] selectionArgs,
				String orderBy) {
			Cursor cursor = getReadableDatabase().query(table, projection, selection, selectionArgs,
					null, null, orderBy);
			cursor.setNotificationUri(context.getContentResolver(), ChatProvider.CONTENT_URI);
			return cursor;
		}

		public long insert(ContentValues values) {
			long id = getWritableDatabase().insert(table, null, values);
			notifyChange();
			return id;
		}

		public int update(ContentValues values, String where, String[] whereArgs) {
			int count = getWritableDatabase().update(table, values, where, whereArgs);
			notifyChange();
			return count;
		}

		public int delete(String where, String[] whereArgs) {
			int count = getWritableDatabase().delete(table, where, whereArgs);
			notifyChange();
			return count;
		}
	}
}
