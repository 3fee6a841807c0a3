/*
 * Robolectric tests of the contacts tab and the screens it opens, run with the PlainTabHost and
 * PlainTabSpec shadows for the tab widgets. The main test saves a vCard avatar as the teacher and
 * opens the tabs on tab 1. It waits for the contacts to reach the contact table and the list's
 * three groups, then checks that a tap opens the chat, that the header buttons start search and
 * discussion groups, and that search finds by name or hands the text on to the phone contacts.
 * Other tests check the stored password after the contacts tab, a pull-to-refresh picking up a
 * name changed through the backend, and the SMS invitation intent.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.ContactGroupActivtiy;
import com.sollario.parent.ContactPhoneActivtiy;
import com.sollario.parent.ContactSearchActivity;
import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.util.StorageUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The contacts tab, search and invitations: contacts of the parent's children from the stand-in
 * kept in the contact table and listed by role with vCard avatars; search by name; inviting by
 * phone number through the stand-in's invitation text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public class ContactsTest extends ChatBase {

	// Builds "group:name" for each child row of each group by asking the adapter for its views, so
	// collapsed groups are read too; e.g. a child of group 0 gives "0:" followed by its tv_name
	// text.
	private static List<String> names(ExpandableListView list) {
		List<String> l = new ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				View v = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
				l.add(g + ":" + ((TextView) v.findViewById(R.id.tv_name)).getText());
			}
		return l;
	}

	@Test
	public void contactsTabListsTheStandInsContactsWithAvatarsAndOpensChatSearchGroupsAndInvite() throws Exception {
		login();
		XMPPConnection teacher = connect(TEACHER, PASSWORD);
		// A tiny 4x4 PNG encoded with ImageIO, saved below as the teacher's vCard avatar over the
		// teacher's own connection.
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		VCard card = new VCard();
		card.setAvatar(png.toByteArray());
		card.save(teacher);

		// setup() runs create, start and resume, so the tab fragments get built.
		ActivityController<FragmentTabActivity> c = Robolectric.buildActivity(FragmentTabActivity.class, new Intent()).setup();
		FragmentTabActivity main = c.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Counts the valid rows owned by the parent; at least five are expected to come from the
		// backend.
		await("the contacts stored", () -> db.contactUtil.query(new String[] { "jid" }, "self_jid = ? AND valid = 'Y'",
				new String[] { PARENT }, null).getCount() >= 5);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_contacts);
		// Three groups, read by names() as 0 teachers, 1 parents and 2 students.
		await("the groups", () -> list.getExpandableListAdapter().getGroupCount() == 3);
		List<String> shown = names(list);
		// teachers, then parents, then students
		assertTrue(shown.toString(), shown.contains("0:王芳") && shown.contains("0:李强") && shown.contains("2:李小华"));
		// Group 1 is checked only for a name starting with the given character.
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("1:李")));

		// the teacher's avatar comes from the vCard and is kept in the disk cache
		File cached = new File(StorageUtils.getCacheDirectory(app), TEACHER);
		await("the avatar", () -> cached.exists());

		// Group 0 is expanded first so that its children are in the flat list; getFlatListPosition
		// then maps the group and child index to the position performItemClick takes.
		list.expandGroup(0);
		int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, shown.indexOf("0:王芳")));
		// A null view is enough, because the click listener is given the position.
		list.performItemClick(null, row, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by the bare JID in the intent's data.
		assertEquals(TEACHER + "@chat.example", chat.getDataString());

		// header: search, discussion groups, the action bar's invite
		main.findViewById(R.id.search).performClick();
		assertEquals("com.sollario.parent.action.intent.CONTACT_SEARCH", shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.btn_discussion).performClick();
		Intent groups = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactGroupActivtiy.class.getName(), groups.getComponent().getClassName());
		// The discussion button sends group_type 2; GroupChatTest opens the same screen with that
		// value.
		assertEquals(2, groups.getIntExtra("group_type", 0));

		// search by name: a hit opens the chat; no hit offers the phone contacts with the text
		Activity search = Robolectric.buildActivity(ContactSearchActivity.class, new Intent()).setup().get();
		// The search box sits in the action bar's custom view, not in the layout.
		EditText box = (EditText) search.getActionBar().getCustomView().findViewById(R.id.search);
		box.setText("芳");
		ListView hits = (ListView) search.findViewById(R.id.contact_query_hit);
		// Setting the text filters synchronously; the adapter also counts a footer row, so one hit
		// gives a count of two.
		assertEquals(1, hits.getAdapter().getCount() - 1); // and the footer
		hits.performItemClick(null, 0, 0);
		Intent fromSearch = shadowOf(search).getNextStartedActivity();
		assertEquals(TEACHER + "@chat.example", fromSearch.getDataString());
		// An apostrophe in the query must still be looked up without error; it finds nothing, so
		// the empty view shows.
		box.setText("张'三");
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
		search.findViewById(R.id.empty).performClick();
		Intent phone = shadowOf(search).getNextStartedActivity();
		// The empty view passes the typed text on as text_filter.
		assertEquals("张'三", phone.getStringExtra("text_filter"));
	}

	@Test
	public void aPasswordNotToBeRememberedIsNotShownAfterTheContactsTab() throws Exception {
		loginScreen();
		FragmentTabActivity main = Robolectric.buildActivity(FragmentTabActivity.class, new Intent()).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		await("the contacts listed", () -> main.findViewById(R.id.elv_contacts) != null
				&& ((ExpandableListView) main.findViewById(R.id.elv_contacts)).getExpandableListAdapter().getGroupCount() == 3);
		// A new LoginActivity shows what the earlier login left stored: an empty password and the
		// box unchecked.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.remember_pwd)).isChecked());
	}

	@Test
	public void pullToRefreshListsAContactChangedOnTheServer() throws Exception {
		FragmentTabActivity main = Robolectric.buildActivity(FragmentTabActivity.class, new Intent()).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		await("the contacts stored", () -> db.contactUtil.query(new String[] { "jid" }, "self_jid = ? AND valid = 'Y'",
				new String[] { PARENT }, null).getCount() >= 5);
		// the other parent renames his child, a classmate; the parent pulls the list down
		assertEquals(200, post(PARENT2, "/api/app/parents/profile/update_parents_profile.json", "user_id=3003&name=李小新"));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_contacts);
		// (pulled again once the spinner stops: the tab's opening fetch may land first and stop it)
		await("the renamed classmate listed", () -> {
			// Each poll plays a downward drag at x 50 from y 10 to 1210 in 400-pixel steps, with
			// matching timestamps, then lifts. The move loop stops early once the spinner shows,
			// so a refresh that is already running is not disturbed.
			long t = SystemClock.uptimeMillis();
			for (int y = 0; !swipe.isRefreshing() && y <= 1200; y += 400)
				swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, 10 + y, 0));
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, 1210, 0));
			// names() renders every row again, so the new name shows as soon as the adapter holds
			// the fetched data.
			return names(list).contains("2:李小新");
		});
	}

	@Test
	public void invitingByPhoneNumberSendsTheStandInsTextBySms() throws Exception {
		// The invite screen is opened directly, without login().
		Activity invite = Robolectric.buildActivity(ContactPhoneActivtiy.class, new Intent()).setup().get();
		((EditText) invite.findViewById(R.id.edit_phone)).setText("13712345678");
		invite.findViewById(R.id.btn_send).performClick();
		final Intent[] sms = new Intent[1];
		// The composer intent is polled for, since the send goes through the backend first; it is
		// kept in the array for the asserts.
		await("the SMS composer", () -> (sms[0] = shadowOf(invite).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
		assertEquals("smsto:13712345678", sms[0].getDataString());
		// The body must mention the invited number; the rest of its text comes from the backend.
		assertTrue(sms[0].getStringExtra("sms_body").contains("13712345678"));
	}
}
