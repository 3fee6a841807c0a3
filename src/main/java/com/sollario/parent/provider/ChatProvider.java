/*
 * Sends every provider call to the chat table of the DBHelper the application holds at that
 * moment. Switching the current child's database therefore switches what this provider reads and
 * writes. The uri argument is never parsed, so the selection alone picks the rows.
 */
package com.sollario.parent.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sollario.parent.SollarioApplication;

/**
 * The current child's chat messages (SollarioApplication.operationDBHelper). Every change to a
 * child's database is announced on CONTENT_URI.
 */
public class ChatProvider extends ContentProvider {

	public static final String AUTHORITY = "com.sollario.parent.provider.Chat";
	public static final String TABLE_NAME = "chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	@Override
	public boolean onCreate() {
		// Nothing to open here: the database is looked up again on each call.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.sollario.chat";
	}

	/**
	 * The field is read on every call and never cached, so a child switch takes effect on the next
	 * call.
	 */
	private DBHelper currentDB() {
		return ((SollarioApplication) getContext().getApplicationContext()).operationDBHelper;
	}

	/**
	 * Null while no child's database is chosen.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		DBHelper db = currentDB();
		return db == null ? null : db.chatUtil.query(projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		DBHelper db = currentDB();
		// The new row's id goes at the end of CONTENT_URI; a missing database gives null, not an
		// exception.
		return db == null ? null : ContentUris.withAppendedId(CONTENT_URI, db.chatUtil.insert(values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DBHelper db = currentDB();
		// With no database, 0 comes back, the same as when no row matches.
		return db == null ? 0 : db.chatUtil.update(values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DBHelper db = currentDB();
		return db == null ? 0 : db.chatUtil.delete(selection, selectionArgs);
	}
}
