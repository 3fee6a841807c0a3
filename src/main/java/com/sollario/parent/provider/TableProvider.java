/*
 * Serves one table from a database file of its own. A subclass passes in the file name, the table,
 * the CREATE statement and the URI. Cursors from query watch that URI, and insert, update and
 * delete notify it, so anything observing the URI reloads after each write. The uri argument is
 * never parsed, so only the selection picks rows.
 */
package com.sollario.parent.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A ContentProvider over one table in a database of its own; every write notifies its URI.
 */
abstract class TableProvider extends ContentProvider {

	private final String mDbName;
	private final String mTable;
	private final String mCreateSql;
	private final Uri mContentUri;
	private SQLiteOpenHelper mOpenHelper;

	TableProvider(String dbName, String table, String createSql, Uri contentUri) {
		mDbName = dbName;
		mTable = table;
		mCreateSql = createSql;
		mContentUri = contentUri;
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens nothing until it is first read or written, so the file and table
		// are made on first use, not when the provider starts.
		mOpenHelper = new SQLiteOpenHelper(getContext(), mDbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(mCreateSql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Running the create statement again keeps an existing table only if it says IF
				// NOT EXISTS, as the roster and children statements do.
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// For example, the table "children" gives "vnd.android.cursor.dir/vnd.sollario.children".
		return "vnd.android.cursor.dir/vnd.sollario." + mTable;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(mTable, projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), mContentUri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
		// SQLiteDatabase.insert returns -1 on failure; throwing here means observers are never
		// told about a row that wasn't written.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		getContext().getContentResolver().notifyChange(mContentUri, null);
		return ContentUris.withAppendedId(mContentUri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(mTable, values, selection,
				selectionArgs);
		// The URI is notified even when no row changed.
		getContext().getContentResolver().notifyChange(mContentUri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(mTable, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(mContentUri, null);
		return count;
	}
}
