/*
 * Robolectric tests for media in the chat screen. The first test has a teacher send a voice
 * message and a picture message as JSON bodies over XMPP and waits for both rows. It then taps the
 * voice row and checks that a MediaPlayer plays that file, and renders the picture row to start
 * its download before reopening the chat and tapping the picture. The other two tests feed the
 * picture picker a result: a content Uri that must end up uploaded, and a missing file whose
 * pending row must vanish after the failure toast.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.ImagePagerActivity;
import com.sollario.parent.R;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The chat screen's received voice plays through AudioPlayer, a received picture opens in ImagePagerActivity, and a failed upload leaves no row. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatBase {

	@Test
	public void aReceivedVoicePlaysAndAReceivedPictureOpensInThePager() throws Exception {
		File voice = File.createTempFile("voice", ".amr");
		Files.write(voice.toPath(), new byte[] { '#', '!', 'A', 'M', 'R' });
		// Registers the temp file with ShadowMediaPlayer as 1000 ms long with no preparation
		// delay, so a player given this path can prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on; the last one is taken as the voice
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		login();
		XMPPConnection teacher = connect(TEACHER, PASSWORD);
		// the teacher's picture, as the native uploader stores it on the stand-in
		String uploads = System.getProperty("upload.dir", System.getenv("UPLOAD_DIR") != null ? System.getenv("UPLOAD_DIR") : "target/uploads");
		// nanoTime keeps the file name unique across runs that share the directory.
		String name = "t" + System.nanoTime() + ".png";
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 4, 5, 6 };
		new File(uploads).mkdirs();
		Files.write(new File(uploads, name).toPath(), bytes);
		String picture = "http://127.0.0.1:" + backend.port() + "/files/upload/" + name;
		// msg_type 2 carries the voice with a local path as its url, and msg_type 1 carries the
		// picture with an HTTP url; both name child 3001.
		for (String body : new String[] {
				"{\"msg_type\":2,\"file\":{\"url\":\"" + voice.getPath() + "\",\"name\":\"v.amr\",\"length\":\"1\"},\"child_id\":3001}",
				"{\"msg_type\":1,\"file\":{\"url\":\"" + picture + "\",\"name\":\"p.png\",\"length\":\"7\"},\"child_id\":3001}" }) {
			Message m = new Message(PARENT + "@chat.example", Message.Type.chat);
			m.setBody(body);
			teacher.sendPacket(m);
		}
		// Messages reach the service's connection asynchronously; two rows means both have been
		// stored.
		await("both stored", () -> column(db, "msg_type", null).size() == 2);

		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(TEACHER + "@chat.example"))).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The adapter is set only after a load, so both a null adapter and a short count are
		// waited out.
		await("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// getView with a null convertView inflates a fresh row; row 0 is taken to be the voice,
		// which was sent first.
		View voiceRow = list.getAdapter().getView(0, null, list);
		voiceRow.findViewById(R.id.chat_item_content_layout).performClick();
		await("playing", () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
		assertEquals(DataSource.toDataSource(voice.getPath()), shadowOf(players.get(players.size() - 1)).getDataSource());

		list.getAdapter().getView(1, null, list); // starts the download, which stores the local path
		// The picture row's message starts as the HTTP url; the download counts as done once it
		// holds the file name and no longer contains http, i.e. a local path.
		await("the download", () -> column(db, "message", "msg_type = 1").get(0).contains(name) && !column(db, "message", "msg_type = 1").get(0).contains("http"));
		// A second ChatActivity is built so that its rows load with the stored local path.
		Activity again = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(TEACHER + "@chat.example"))).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.chat_list);
		await("the rows again", () -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
		View pictureRow = list2.getAdapter().getView(1, null, list2);
		pictureRow.findViewById(R.id.chat_image).performClick();
		Intent view = shadowOf(again).getNextStartedActivity();
		assertEquals("com.sollario.parent.action.intent.PHOTO_VIEW", view.getAction());
		String local = view.getStringExtra("url");
		assertTrue(local, local.startsWith("file://"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(local.substring("file://".length())).toPath()));
		// the manifest gives the action to the pager, which shows that one picture
		Intent resolved = new Intent(view).setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		assertEquals(ImagePagerActivity.class.getName(), resolved.getComponent().getClassName());
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, resolved).setup().get();
		android.support.v4.view.ViewPager p = (android.support.v4.view.ViewPager) pager.findViewById(R.id.image_pager);
		// The single url extra gives the pager exactly one page.
		assertEquals(1, p.getAdapter().getCount());
	}

	@Test
	public void aPictureFromTheGalleryAsAContentUriIsSent() throws Exception {
		login();
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(TEACHER + "@chat.example"))).setup().get();
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + System.nanoTime()); // as most galleries give it
		// The shadow ContentResolver returns these bytes when the app opens this Uri; no file lies
		// behind it, so the app has to read through the resolver.
		shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G', 7, 8, 9 }));
		chat.findViewById(R.id.chat_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// receiveResult delivers RESULT_OK with the Uri to the activity's onActivityResult, as a
		// gallery would.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Sent means the row's message now holds an upload url from the backend.
		await("the picture sent", () -> column(db, "message", "msg_type = 1").toString().contains("/files/upload/"));
	}

	@Test
	public void aFailedPictureUploadLeavesNoRow() throws Exception {
		// Runs without login().
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(TEACHER + "@chat.example"))).setup().get();
		File gone = new File(app.getCacheDir(), "gone" + System.nanoTime() + ".png"); // nothing there to upload
		chat.findViewById(R.id.chat_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		// Checked right after the result, before the upload has finished or failed.
		assertEquals(1, column(db, "message", "msg_type = 1").size()); // stored to show the upload's progress
		await("the failure", () -> chat.getString(R.string.chat_jobs_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
		// By the time the failure toast shows, the pending row must have been deleted.
		assertTrue(column(db, "message", "msg_type = 1").isEmpty());
	}

}
