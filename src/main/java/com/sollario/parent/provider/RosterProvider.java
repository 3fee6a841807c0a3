package com.sollario.parent.provider;

import android.net.Uri;

/**
 * The XMPP roster as SmackImpl last saw it: each entry's JID, name, group and presence.
 */
public class RosterProvider extends TableProvider {

	public static final String AUTHORITY = "com.sollario.parent.provider.Roster";
	public static final String TABLE_ROSTER = "roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ROSTER);

	// status_mode: ordinal of StatusMode
	private static final String CREATE_ROSTER = "CREATE TABLE IF NOT EXISTS " + TABLE_ROSTER + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "jid TEXT, "
			+ "alias TEXT, "
			+ "status_mode INTEGER, "
			+ "status_message TEXT, "
			+ "roster_group TEXT)";

	public RosterProvider() {
		super("roster.db", TABLE_ROSTER, CREATE_ROSTER, CONTENT_URI);
	}
}
