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
 * The parent's children, in one database for the whole app: id, names, avatar, the count of
 * messages received for the child and whether the child is shown.
 */
public class ChildrenProvider extends ContentProvider {

	public static final String AUTHORITY = "com.sollario.parent.provider.Children";
	public static final String TABLE_CHILDREN = "children";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHILDREN);

	private static final String DB_NAME = "children.db";
	private static final int DB_VERSION = 1;

	// is_display: "Y" shown, "N" no longer among the parent's children
	private static final String CREATE_CHILDREN = "CREATE TABLE IF NOT EXISTS " + TABLE_CHILDREN + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "child_id INTEGER, "
			+ "name TEXT, "
			+ "login_name TEXT, "
			+ "icon_url TEXT, "
			+ "msg_number INTEGER DEFAULT 0, "
			+ "is_display TEXT DEFAULT 'Y', "
			+ "remarks TEXT)";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChildrenDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.sollario.children";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_CHILDREN, projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_CHILDREN, null, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE_CHILDREN, values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_CHILDREN, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	private static class ChildrenDatabaseHelper extends SQLiteOpenHelper {

		ChildrenDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CHILDREN);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
