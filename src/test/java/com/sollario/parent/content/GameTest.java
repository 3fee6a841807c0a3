/*
 * Drives the game centre and the app detail screen against the local backend, with the test doing
 * the download manager's part. completeDownload takes the newest request that the screen enqueued
 * in Robolectric's ShadowDownloadManager, fetches its URL from the server into the file apk names,
 * marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE with its id, so the screen
 * reacts as it would after a real download. The tests then check the server's counters, the
 * install intent, giving a game to the child through a dialog, and deleting the downloaded file.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sollario.parent.GameCenterActivity;
import com.sollario.parent.GameDetailActivity;
import com.sollario.parent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The game centre: lists, banners, download from the stand-in, giving a game to the child, deleting an APK; the app detail. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * A new host for every test, created in setUp and closed in tearDown.
	 */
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
	 * The place where the screens expect a downloaded APK: a folder on external storage named by
	 * the package. The test writes the file here and later checks that a delete removed it.
	 */
	private static File apk(String pkg) {
		return new File(Environment.getExternalStorageDirectory(), "unisourth_download/" + pkg);
	}

	/** Plays the system's download manager: fetches the request's URL into the app's folder and reports it done. */
	private void completeDownload(Context screen, String pkg) throws Exception {
		// Taken from the screen's own context, so the shadow is the one the screen enqueued its
		// request on.
		DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		long id = -1;
		// Keeps the last id that has a request, which is the highest id below 100. Precondition:
		// the screen must have enqueued a request within that range, or id stays -1.
		for (long i = 0; i < 100; i++) if (sdm.getRequest(i) != null) id = i; // the latest request
		DownloadManager.Request req = sdm.getRequest(id);
		// Checks that the screen limited the download to Wi-Fi.
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(req).getAllowedNetworkTypes());
		File f = apk(pkg);
		f.getParentFile().mkdirs();
		// Downloads the real bytes from the request's URI, which points at the local backend, so
		// the file has content.
		try (InputStream in = new URL(shadowOf(req).getUri().toString()).openStream()) {
			Files.write(f.toPath(), in.readAllBytes());
		}
		// The status is set before the broadcast, so a receiver that queries the request sees it
		// as successful.
		shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	/**
	 * A null convertView builds a new row from the adapter's current state, so the tests call it
	 * again after each action instead of reusing an old view.
	 */
	private static View row(GridView g, int i) {
		return g.getAdapter().getView(i, null, g);
	}

	@Test
	public void gameCentreDownloadGiveAndDelete() throws Exception {
		final GameCenterActivity gc = c.start(GameCenterActivity.class, new Intent());
		assertEquals("游戏中心", ((TextView) gc.findViewById(R.id.text_title)).getText().toString());
		final GridView notDownloaded = (GridView) gc.findViewById(R.id.not_download_list);
		final GridView downloaded = (GridView) gc.findViewById(R.id.have_downloaded_list);
		final ViewPager banners = (ViewPager) gc.findViewById(R.id.game_center_title_viewpager);
		// Waits until all three games and the banner adapter have loaded.
		assertTrue(ContentHost.until(10, () -> notDownloaded.getAdapter().getCount() == 3 && banners.getAdapter() != null));
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals(0, downloaded.getAdapter().getCount());

		// download the first game from the stand-in
		View r0 = row(notDownloaded, 0);
		assertEquals("口算达人", ((TextView) r0.findViewById(R.id.game_name)).getText().toString());
		assertEquals("已经有5人下载！", ((TextView) r0.findViewById(R.id.game_content)).getText().toString());
		r0.findViewById(R.id.game_download_btn).performClick();
		// Gives the click 200 ms on the looper; the row is then rebuilt to read the button's new
		// text.
		ContentHost.idle(200);
		assertEquals("正在下载", ((Button) row(notDownloaded, 0).findViewById(R.id.game_download_btn)).getText().toString());
		completeDownload(gc, "com.example.mathgame");
		// The row showed 5 downloads; after the completed download the server counts 6. Polled
		// because the screen reports the download asynchronously.
		assertTrue(ContentHost.until(10, () -> c.get("/api/app/tp_info_station/get_app_stroe_apk_detail.json?apk_id=1")
				.contains("\"download_cnt\":\"6\"")));
		assertTrue(apk("com.example.mathgame").length() > 0);
		// installed through a VIEW intent
		Intent install = c.next(gc, 2);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The game has moved to the downloaded list.
		assertEquals(1, downloaded.getAdapter().getCount());

		// give it to the child
		View d0 = row(downloaded, 0);
		assertEquals("给宝宝", ((Button) d0.findViewById(R.id.game_share_btn)).getText().toString());
		d0.findViewById(R.id.game_share_btn).performClick();
		// Giving a game opens a dialog, taken as the latest alert dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("口算达人", ((TextView) dialog.findViewById(R.id.share_app_name)).getText().toString());
		dialog.findViewById(R.id.commit_share_btn).performClick();
		assertTrue(ContentHost.until(10, () -> "分享成功".equals(ContentHost.toast())));
		Button share = (Button) row(downloaded, 0).findViewById(R.id.game_share_btn);
		assertEquals("已分享", share.getText().toString());
		// Once given, the button shows its shared text and is disabled.
		assertFalse(share.isEnabled());
		String shared = c.get("/api/app/tp/share/get_me_share_games_to_children.json");
		assertTrue(shared, shared.contains("口算达人") && shared.contains("\"share_cnt\":3"));

		// delete the downloaded APK
		row(downloaded, 0).findViewById(R.id.game_icon).performLongClick();
		AlertDialog del = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除口算达人吗？", shadowOf(del).getMessage().toString());
		del.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delete run before checking the file and the list.
		ContentHost.idle(300);
		assertFalse(apk("com.example.mathgame").exists());
		assertEquals(0, downloaded.getAdapter().getCount());

		// a banner opens the app detail
		banners.getChildAt(0).findViewById(R.id.game_center_title_imageview).performClick();
		Intent detail = c.next(gc, 2);
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("app_id", 0));
	}

	@Test
	public void appDetailDownloadAndShare() throws Exception {
		// Opened by action with app_id 2 and is_share "N".
		final GameDetailActivity d = c.start(GameDetailActivity.class,
				new Intent("com.sollario.parent.action.intent.GAMEDETAIL").putExtra("app_id", 2).putExtra("is_share", "N"));
		final TextView count = (TextView) d.findViewById(R.id.app_download_count);
		// The count field stays empty until the detail reply arrives.
		assertTrue(ContentHost.until(10, () -> count.length() > 0));
		assertEquals("拼词乐园", ((TextView) d.findViewById(R.id.app_detail_name)).getText().toString());
		assertEquals("1", count.getText().toString());
		assertEquals("2.0M|游戏(语言)", ((TextView) d.findViewById(R.id.app_detail_content)).getText().toString());
		Button download = (Button) d.findViewById(R.id.app_detail_download_btn);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		completeDownload(d, "com.example.wordgame");
		// The download count rises from 1 to 2 after the completed download.
		assertTrue(ContentHost.until(10, () -> "2".equals(count.getText().toString())));
		// the APK is there now: a new detail screen offers to install it
		GameDetailActivity again = c.start(GameDetailActivity.class, new Intent().putExtra("app_id", 2));
		final Button install = (Button) again.findViewById(R.id.app_detail_download_btn);
		assertTrue(ContentHost.until(10, () -> "安装".equals(install.getText().toString())));

		// Shares from the first screen, which was opened with is_share "N".
		d.findViewById(R.id.app_detail_share_btn).performClick();
		assertTrue(ContentHost.until(10, () -> "分享成功".equals(ContentHost.toast())));
		assertEquals("已分享", ((Button) d.findViewById(R.id.app_detail_share_btn)).getText().toString());

		// a tool has no share button
		final GameDetailActivity tool = c.start(GameDetailActivity.class, new Intent().putExtra("app_id", 3));
		assertTrue(ContentHost.until(10, () -> ((TextView) tool.findViewById(R.id.app_download_count)).length() > 0));
		// INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
		assertEquals(View.INVISIBLE, tool.findViewById(R.id.app_detail_share_btn).getVisibility());
	}
}
