package com.sollario.parent.provider;

import android.net.Uri;

/**
 * The parent's children, in one database for the whole app: id, names, avatar, the count of
 * messages received for the child and whether the child is shown.
 */
public class ChildrenProvider extends TableProvider {

	public static final String AUTHORITY = "com.sollario.parent.provider.Children";
	public static final String TABLE_CHILDREN = "children";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHILDREN);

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

	public ChildrenProvider() {
		super("children.db", TABLE_CHILDREN, CREATE_CHILDREN, CONTENT_URI);
	}
}
