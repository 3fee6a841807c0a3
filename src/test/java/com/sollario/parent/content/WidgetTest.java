/*
 * Checks two download tasks that write into the chat table, and the collect/share popup on the
 * collection detail screen. The download tests insert chat rows through the application's DBHelper
 * and run DownloadTask and DownloadImageTask against a file the backend serves. They wait for the
 * callbacks, then read each row's message text back to see what the task stored. The popup test
 * clicks the menu button and reads the latest PopupWindow Robolectric recorded.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;

import com.sollario.parent.AboutStudentActivity;
import com.sollario.parent.CollectionDetailActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.model.MessageEntity;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.DownloadImageTask;
import com.sollario.parent.util.DownloadTask;
import com.sollario.parent.util.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.io.File;
import java.nio.file.Files;

/** The chat file and picture downloads, and the collect/share menu. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private ContentHost c;

	@Before
	public void setUp() throws Exception {
		c = new ContentHost();
	}

	@After
	public void tearDown() {
		c.close();
	}

	/**
	 * Reads the message column of the chat row with the given _id; it assumes the row exists,
	 * since nothing checks the result of moveToFirst.
	 */
	private String message(DBHelper db, long id) {
		Cursor cur = db.chatUtil.query(new String[] { "message" }, "_id = ?", new String[] { "" + id }, null);
		cur.moveToFirst();
		String m = cur.getString(0);
		cur.close();
		return m;
	}

	@Test
	public void chatFileAndPictureDownloads() throws Exception {
		AboutStudentActivity screen = c.start(AboutStudentActivity.class, new Intent());
		// Rows go into the application's operation database, the same helper the test reads back
		// from.
		DBHelper db = ((SollarioApplication) c.app).operationDBHelper;
		ContentValues v = new ContentValues();
		v.put("jid", "13900000001t@chat.example");
		// Messages start empty, so anything read back was written by the tasks.
		v.put("message", "");
		final long row = db.chatUtil.insert(v);
		// The same values give a second row, so the two tasks work on separate ids.
		final long pic = db.chatUtil.insert(v);
		String url = "http://127.0.0.1:" + c.backend.port() + "/files/upload/appstore-com.example.mathgame.apk";
		// done[0] receives the file task's result and done[1] the image task's; both callbacks are
		// awaited together.
		final String[] done = new String[2];

		DownloadTask file = new DownloadTask(screen, (int) row, "作业.zip", "1KB", 3, 1767225600000L);
		file.setDownloadCallback(r -> done[0] = r);
		file.execute(url);
		// The last argument is a prefix that the stored message must start with, checked below.
		DownloadImageTask image = new DownloadImageTask(screen, (int) pic, "照片", "photo.jpg", "<SCHOOL>_");
		image.setDownloadImageCallback(r -> done[1] = r);
		image.execute(url);
		assertTrue(ContentHost.until(10, () -> done[0] != null && done[1] != null));

		File local = new File(done[0]);
		// The file lands under a chatfiles directory and is not empty.
		assertTrue(local.getPath(), local.getPath().contains("chatfiles"));
		assertTrue(Files.readAllBytes(local.toPath()).length > 0);
		MessageEntity m = JsonParser.fromJsonObject(message(db, row), MessageEntity.class);
		assertEquals(done[0], m.file.url);
		assertEquals("作业.zip", m.file.name);
		String stored = message(db, pic);
		// The image row holds the prefix directly followed by a JSON object that names the saved
		// file.
		assertTrue(stored, stored.startsWith("<SCHOOL>_{") && stored.contains(new File(done[1]).getName()));
	}

	@Test
	public void aFailedDownloadKeepsTheMessagesFileUrl() throws Exception {
		AboutStudentActivity screen = c.start(AboutStudentActivity.class, new Intent());
		DBHelper db = ((SollarioApplication) c.app).operationDBHelper;
		String url = "http://127.0.0.1:" + c.backend.port() + "/files/upload/missing.mp4";
		ContentValues v = new ContentValues();
		v.put("jid", "13900000001t@chat.example");
		v.put("message", "{\"msgType\":3,\"file\":{\"url\":\"" + url + "\",\"name\":\"missing.mp4\"}}");
		long row = db.chatUtil.insert(v);
		final boolean[] done = new boolean[1];

		DownloadTask task = new DownloadTask(screen, (int) row, "missing.mp4", "0", 3, 1767225600000L);
		// The callback only flags that it ran; its result is not what is checked.
		task.setDownloadCallback(r -> done[0] = true);
		task.execute(url);
		assertTrue(ContentHost.until(10, () -> done[0]));
		// The stored URL still equals the remote one, not a local path.
		assertEquals(url, JsonParser.fromJsonObject(message(db, row), MessageEntity.class).file.url);
	}

	@Test
	public void collectMenuShowsUnderTheMenuButton() throws Exception {
		CollectionDetailActivity detail = c.start(CollectionDetailActivity.class,
				new Intent().putExtra("collection_id", 1).putExtra("collection_name", "名师课堂").putExtra("is_circle", true));
		detail.findViewById(R.id.btn_release).performClick();
		// Robolectric records the latest popup the application showed, so the menu is found
		// without a handle from the screen.
		PopupWindow menu = shadowOf(c.app).getLatestPopupWindow();
		assertTrue(menu != null && menu.isShowing());
		View content = menu.getContentView();
		// The circle row stays hidden in this popup even though is_circle is true.
		assertEquals(View.GONE, content.findViewById(R.id.share_or_collect_layout_circle).getVisibility());
		content.findViewById(R.id.share_or_collect_layout_right).performClick();
		// Clicking the right-hand item dismisses the popup.
		assertFalse(menu.isShowing());
		// the button toggles it
		detail.findViewById(R.id.btn_release).performClick();
		// A second click shows a popup again, and a third dismisses that same popup.
		PopupWindow again = shadowOf(c.app).getLatestPopupWindow();
		assertTrue(again.isShowing());
		detail.findViewById(R.id.btn_release).performClick();
		assertFalse(again.isShowing());
	}
}
