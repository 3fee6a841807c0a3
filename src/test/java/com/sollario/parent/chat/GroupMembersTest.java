/*
 * Drives the group-members screen under Robolectric against a local HTTP backend. The chat screen
 * of a conference room opens the members list, where a member quits one group and the owner of
 * another adds a parent from the contact dialog and then deletes the group. Each step is checked
 * on screen and in the server's group list read by groups(). A second test seeds the
 * group-creation screen's static pick lists by hand and checks that two names are refused with a
 * toast while the screen stays open: one that matches an existing room once its space is removed,
 * and one with the "clz-" prefix.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.ContactGroupAddActivtiy;
import com.sollario.parent.ContactGroupMembersListActivity;
import com.sollario.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * The group members screen, opened from the room's chat screen: a member quits, the owner adds a
 * member and deletes the group; and a discussion group cannot be made under a name in use.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends ChatBase {

	/** The screens keep their picks in static lists; start from none, as a fresh app does. */
	@org.junit.Before
	@org.junit.After
	public void noPicks() {
		ContactGroupAddActivtiy.groupUsersLogin.clear();
		ContactGroupAddActivtiy.groupUsersName.clear();
		ContactGroupAddActivtiy.groupUsersAvatar.clear();
		// The add test asserts this count is exactly 1 after a single pick, which only holds if it
		// starts from 0 here.
		ContactGroupAddActivtiy.isCheckCount = 0;
		ContactGroupMembersListActivity.UsersAvatar.clear();
		ContactGroupMembersListActivity.UsersName.clear();
	}

	/**
	 * Asks the server directly, not through the app, so the assertions see what the backend holds;
	 * callers only search the raw JSON text for substrings.
	 */
	private String groups() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + backend.port()
				+ "/api/app/msg_groupinfo/get_msg_groupinfo_list.json?jid=" + PARENT).openStream()) {
			// Decoded as UTF-8 so group names in the body compare equal to the string literals in
			// the tests.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Goes the way a user does: the room's chat screen, then its release button, then the members
	 * list built from the very intent the chat screen sent. That intent must carry the bare room
	 * name as room_id and type "2".
	 */
	private Activity members(String room) throws Exception {
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(room + "@conference.chat.example"))).setup().get();
		// Robolectric records started activities instead of launching them, so the intent is
		// fetched from the shadow and the next screen is built by hand.
		chat.findViewById(R.id.btn_release).performClick();
		Intent i = shadowOf(chat).getNextStartedActivity();
		assertEquals(ContactGroupMembersListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(room, i.getStringExtra("room_id"));
		assertEquals("2", i.getStringExtra("type"));
		return Robolectric.buildActivity(ContactGroupMembersListActivity.class, i).setup().get();
	}

	/**
	 * Presses the positive button of whichever AlertDialog was shown last, so it must run right
	 * after the click that opens the quit or delete confirmation.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void memberQuitsOwnerAddsAMemberAndDeletesTheGroup() throws Exception {
		login();
		// a member (not the owner) of 一年级家长群 quits
		Activity group = members("一年级家长群");
		ListView list = (ListView) group.findViewById(R.id.group_members_lv);
		// The rows arrive asynchronously from the backend, so the count is awaited rather than
		// read at once.
		await("the members", () -> list.getAdapter().getCount() == 2);
		// The header reads 3 while the adapter holds 2 rows, so the two figures are asserted
		// separately.
		assertEquals("3", ((TextView) group.findViewById(R.id.group_members_count)).getText().toString());
		group.findViewById(R.id.quit_or_delete_group_btn).performClick();
		confirm();
		await("quit", () -> group.isFinishing());
		assertTrue(ChatActivity.isRemoveGroup);
		// Checks the server as well, because the screen finishing does not show that the
		// membership was removed.
		assertFalse(groups().contains("一年级家长群"));

		// the owner of 家委会 adds the other parent, then deletes the group
		Activity own = members("家委会");
		ListView ownList = (ListView) own.findViewById(R.id.group_members_lv);
		await("the owner's members", () -> ownList.getAdapter().getCount() == 1
				&& own.findViewById(R.id.group_modify).getVisibility() == View.GONE);
		own.findViewById(R.id.contact_add_members_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExpandableListView picks = (ExpandableListView) dialog.findViewById(R.id.add_member_list);
		await("the contacts", () -> picks.getExpandableListAdapter().getGroupCount() >= 2
				&& picks.getExpandableListAdapter().getChildrenCount(1) > 0);
		// Every group is expanded so that child rows get flat list positions that the click below
		// can use.
		for (int g = 0; g < picks.getExpandableListAdapter().getGroupCount(); g++) picks.expandGroup(g);
		int parent2 = -1; // the other parent's row among the parents (group 1)
		// Keeps the index of the last parent row whose mobile_no equals PARENT2. If no row
		// matches, it stays -1 and the next assertion fails.
		for (int c = 0; c < picks.getExpandableListAdapter().getChildrenCount(1); c++)
			if (PARENT2.equals(((com.sollario.parent.model.ContactBean.ContactData.ContactRecord) picks.getExpandableListAdapter().getChild(1, c)).mobile_no)) parent2 = c;
		assertTrue(parent2 >= 0);
		// Converts (group 1, child parent2) to a packed position and then to a flat position,
		// which is what performItemClick expects.
		picks.performItemClick(null, picks.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, parent2)), 0);
		assertEquals(1, ContactGroupAddActivtiy.isCheckCount);
		dialog.findViewById(R.id.contact_add_member_submit_button).performClick();
		await("the member added", () -> ownList.getAdapter().getCount() == 2);
		// Without DOTALL, the greedy pattern deletes everything on the line up to the last
		// occurrence of the owner's group name. PARENT2 must therefore appear after that name, in
		// the owner's group entry, and not only in another group's entry.
		assertTrue(groups().replaceAll(".*家委会", "").contains(PARENT2));
		own.findViewById(R.id.quit_or_delete_group_btn).performClick();
		confirm();
		await("deleted", () -> own.isFinishing());
		assertFalse(groups().contains("家委会"));
	}

	@Test
	public void aDiscussionGroupIsNotMadeUnderANameInUse() throws Exception {
		login();
		Activity add = Robolectric.buildActivity(ContactGroupAddActivtiy.class,
				new Intent().putExtra("subdomain", "conference")).setup().get();
		// The picks go straight into the static lists instead of through the contact dialog. The
		// count of 1 matches the single entry in each list.
		ContactGroupAddActivtiy.groupUsersLogin.add(TEACHER);
		ContactGroupAddActivtiy.groupUsersName.add("王芳");
		ContactGroupAddActivtiy.groupUsersAvatar.add(0, TEACHER);
		ContactGroupAddActivtiy.isCheckCount = 1;
		EditText name = (EditText) add.findViewById(R.id.edit_gruop_detail);
		name.setText("一年级 家长群"); // spaces are dropped
		shadowOf(add).setCurrentFocus(name);
		add.findViewById(R.id.btn_release).performClick();
		await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("房间名已存在"));
		assertFalse(add.isFinishing());
		// nothing changed on the stand-in: still one room of that name
		String all = groups(), key = "\"name\":\"一年级家长群\"";
		assertEquals(all.indexOf(key), all.lastIndexOf(key));
		// a free name with the class prefix is refused too
		name.setText("clz-abc");
		add.findViewById(R.id.btn_release).performClick();
		// This is an exact match on the string resource, so the earlier refusal toast, which has
		// different text, cannot satisfy it.
		await("the prefix refusal", () -> add.getString(R.string.create_contact_erro).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
