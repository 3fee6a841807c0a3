package com.sollario.parent.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The XMPP roster as SmackImpl last saw it: each entry's JID, name, group and presence.
 */
public class RosterProvider extends ContentProvider {

	public static final String AUTHORITY = "com.sollario.parent.provider.Roster";
	public static final String TABLE_ROSTER = "roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ROSTER);

	private static final String DB_NAME = "roster.db";
	private static final int DB_VERSION = 1;

	// status_mode: ordinal of StatusMode
	private static final String CREATE_ROSTER = "CREATE TABLE IF NOT EXISTS " + TABLE_ROSTER + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "jid TEXT, "
			+ "alias TEXT, "
			+ "status_mode INTEGER, "
			+ "status_message TEXT, "
			+ "roster_group TEXT)";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new RosterDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.sollario.roster";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_ROSTER, projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_ROSTER, null, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE_ROSTER, values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_ROSTER, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	private static class RosterDatabaseHelper extends SQLiteOpenHelper {

		RosterDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_ROSTER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
