/*
 * Declares the XMPP client contract the app codes against, passing users, groups and rooms as
 * plain strings and lists, so callers need no Smack type through it. Only login and the four
 * roster-item edits declare XXException; the group, message, ping, name and room methods declare
 * no checked exception.
 */
package com.sollario.parent.smack;

import com.sollario.parent.exception.XXException;

import java.util.List;

/**
 * The XMPP operations the app uses: login, roster, messages, ping and group chat rooms.
 */
public interface Smack {

	boolean login(String account, String password) throws XXException;

	boolean isAuthenticated();

	void addRosterItem(String user, String alias, String group) throws XXException;

	void removeRosterItem(String user) throws XXException;

	void renameRosterItem(String user, String newName) throws XXException;

	void moveRosterItemToGroup(String user, String group) throws XXException;

	void renameRosterGroup(String group, String newGroup);

	void requestAuthorizationForRosterItem(String user);

	void addRosterGroup(String group);

	/**
	 * msgType and store are plain values here; the interface itself sets no range or meaning for
	 * them.
	 */
	void sendMessage(String toJID, String message, int msgType, boolean store);

	void sendGroupMessage(String groupJid, String message, int msgType, boolean store);

	void sendExtensionMessage(String user, String message);

	void sendServerPing();

	String getNameForJID(String jid);

	boolean logout();

	void setStatusFromConfig();

	void createMultiUserChat(String room, String jidName);

	/**
	 * Takes the same arguments as createMultiUserChat but hands a boolean back to the caller
	 * instead of returning nothing.
	 */
	boolean createMultiUserChatForResult(String room, String jidName);

	void initMultiUserChat(List<String> rooms, String jidName);

	void leaveRoom(String room, String jidName);

	void addInvitationListener(String jidName);
}
