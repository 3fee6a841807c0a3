/*
 * Exercises the class-circle feed and the compose screen that posts to it under Robolectric. Each
 * launched intent is followed by building the named activity, and its result is fed back with
 * receiveResult. The first test adds pictures through the gallery, image editor, crop and sketch
 * screens, then publishes. It then likes, favourites and comments on a teacher's post and checks
 * the teacher's view of that post over HTTP. The second test checks that leaving the about-me view
 * early returns to the class feed without mixing the two feeds. picture writes small PNG files for
 * the flow to pick, and button finds a labelled button in a view tree.
 */
package com.sollario.parent.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sollario.parent.ClassDynamicActivtiy;
import com.sollario.parent.ImageMordifyActivity;
import com.sollario.parent.PublishClzDynamicActivity;
import com.sollario.parent.R;
import com.sollario.parent.model.ClassDynamicBean.ClassDynamicData.ClassDynamic;
import com.unipolar.sketch.SketchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** J12 to J14: the class circle, compose with pictures (crop and doodle), likes, favourites and comments. */
public class ClassCircleTest extends AreaTest {

	@Test
	public void aPostWithTwoPicturesThenALikeAFavouriteAndACommentThatTheTeacherSees() throws Exception {
		ClassDynamicActivtiy circle = Robolectric.buildActivity(ClassDynamicActivtiy.class, new Intent()).setup().get();
		ListAdapter feed = ((android.widget.ListView) circle.findViewById(R.id.class_dynamic_gridview)).getAdapter();
		// The same adapter object is kept for the whole test. The later counts rely on the screen
		// refilling it rather than replacing it.
		await(() -> feed.getCount() == 3);

		circle.findViewById(R.id.btn_release).performClick();
		Intent composeIntent = started(circle);
		// The class id reaches the compose screen as the string "101".
		assertEquals("101", composeIntent.getStringExtra("clz_id"));
		ActivityController<PublishClzDynamicActivity> composeScreen = Robolectric.buildActivity(PublishClzDynamicActivity.class, composeIntent).setup();
		PublishClzDynamicActivity compose = composeScreen.get();
		GridView photos = (GridView) compose.findViewById(R.id.no_scroll_gridview);

		// first picture from the gallery, saved as it is; the second cropped and doodled on
		for (int i = 0; i < 2; i++) {
			// The colours only make the files differ; they are named p0 and p1.
			File picture = picture("p" + i, i == 0 ? Color.RED : Color.BLUE);
			int cells = photos.getAdapter().getCount();
			// The picker popup is opened by clicking the grid's last cell. Pictures take the
			// positions before it, and the cell count grows by one each round.
			photos.performItemClick(null, cells - 1, cells - 1);
			// The popup is reached through the application's shadow. Its photo item starts the
			// gallery pick that the next line takes.
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
			Intent pick = started(compose);
			// The gallery result is faked with a file URI. Compose then starts the image editor
			// with that same URI as mordify_image_url.
			shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			Intent modify = started(compose);
			assertEquals(Uri.fromFile(picture).toString(), modify.getStringExtra("mordify_image_url"));
			ImageMordifyActivity editor = Robolectric.buildActivity(ImageMordifyActivity.class, modify).setup().get();
			// Only the second picture is cropped and doodled on; the first goes straight to save.
			if (i == 1) {
				editor.findViewById(R.id.image_cut_btn).performClick();
				Intent crop = started(editor);
				File cropped = picture("crop", Color.GREEN); // what the system's crop screen hands back
				shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
				editor.findViewById(R.id.image_doodle_btn).performClick();
				Intent doodle = started(editor);
				// The doodle screen gets the cropped file's path, which shows the crop result
				// replaced the picture being edited.
				assertEquals(cropped.getPath(), doodle.getStringExtra("bitmap_path"));
				SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, doodle).setup().get();
				// button searches the sketch screen's view tree by label, because the save button
				// is found by its text here.
				button(sketch.getWindow().getDecorView(), "保存").performClick();
				shadowOf(editor).receiveResult(doodle, shadowOf(sketch).getResultCode(), shadowOf(sketch).getResultIntent());
				idle(300); // the doodle is copied 100 ms later
			}
			editor.findViewById(R.id.image_save_btn).performClick();
			assertTrue(editor.isFinishing());
			String saved = shadowOf(editor).getResultIntent().getStringExtra("modify_image_result");
			// A non-empty file at the returned path shows the editor wrote its output before
			// finishing.
			assertTrue(new File(saved).length() > 0);
			shadowOf(compose).receiveResult(modify, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			// Each round adds one cell, so the pictures keep positions 0 and 1 ahead of the add
			// cell.
			await(() -> photos.getAdapter().getCount() == cells + 1);
		}

		// a third picture, looked at in PhotoActivity and deleted there
		addPicture(compose, picture("p2", Color.BLACK));
		// Position 2 is the third picture. The viewer receives it as ID 2 and titles it "3/3",
		// counting from one.
		photos.performItemClick(null, 2, 2);
		Intent view = started(compose);
		assertEquals(2, view.getIntExtra("ID", -1));
		com.sollario.parent.photoselect.PhotoActivity viewer = Robolectric.buildActivity(com.sollario.parent.photoselect.PhotoActivity.class, view).setup().get();
		assertEquals("3/3", ((TextView) viewer.findViewById(R.id.text_title)).getText().toString());
		viewer.findViewById(R.id.btn_photo_delete).performClick();
		viewer.findViewById(R.id.btn_come_back).performClick();
		// After the delete, compose is paused and resumed to pick up the viewer's change, and the
		// post below then carries two media items.
		composeScreen.pause().resume();

		((EditText) compose.findViewById(R.id.publish_clzdyn_title_edit)).setText("两张画");
		compose.findViewById(R.id.btn_release).performClick();
		await(compose::isFinishing);
		Intent result = shadowOf(compose).getResultIntent();
		assertTrue(result.getBooleanExtra("need_refresh", false));
		// The result is delivered by hand against the original compose intent. The circle then
		// reloads and shows the new post first, going from 3 to 4 rows.
		shadowOf(circle).receiveResult(composeIntent, Activity.RESULT_OK, result);
		await(() -> feed.getCount() == 4);
		ClassDynamic post = (ClassDynamic) feed.getItem(0);
		assertEquals("两张画", post.content);
		assertEquals(2, post.media_list.size());
		// A media_url containing the upload path shows the pictures were uploaded before the post
		// was sent.
		assertTrue(post.media_list.get(0).media_url.contains("/files/upload/"));
		composeScreen.pause().stop().destroy();

		// like and favourite the teacher's post, comment on it
		int teacherPost = 3;
		// With the new post at index 0, the teacher's post is the last of four rows, at index 3.
		assertEquals("今天的升旗仪式", ((ClassDynamic) feed.getItem(teacherPost)).content);
		clickInRow((android.widget.AdapterView<?>) circle.findViewById(R.id.class_dynamic_gridview), teacherPost, R.id.yes_good);
		// is_good and is_fav are "Y"/"N" strings on the feed's own items, updated in place after
		// each click.
		await(() -> "Y".equals(((ClassDynamic) feed.getItem(teacherPost)).is_good));
		clickInRow((android.widget.AdapterView<?>) circle.findViewById(R.id.class_dynamic_gridview), teacherPost, R.id.star);
		await(() -> "Y".equals(((ClassDynamic) feed.getItem(teacherPost)).is_fav));
		clickInRow((android.widget.AdapterView<?>) circle.findViewById(R.id.class_dynamic_gridview), teacherPost, R.id.leave_msg);
		Intent commentIntent = started(circle);
		// A comment opens the same compose screen, this time with type 101 in the intent.
		assertEquals(101, commentIntent.getIntExtra("type", 0));
		PublishClzDynamicActivity comment = Robolectric.buildActivity(PublishClzDynamicActivity.class, commentIntent).setup().get();
		((EditText) comment.findViewById(R.id.publish_clzdyn_title_edit)).setText("老师辛苦了");
		comment.findViewById(R.id.btn_release).performClick();
		await(comment::isFinishing);

		// "my circle" (102): the parent's own posts; "about me" (101): those that others commented on; back to the class
		circle.findViewById(R.id.teacher_header_img).performClick();
		// Two posts show, with the one just published first.
		await(() -> feed.getCount() == 2);
		assertEquals("两张画", ((ClassDynamic) feed.getItem(0)).content);
		circle.findViewById(R.id.class_dynamic_aboutme_btn).performClick();
		await(() -> feed.getCount() == 1);
		assertEquals("小明的画", ((ClassDynamic) feed.getItem(0)).content);
		// Back from a sub-view returns to the class feed without finishing the activity, and the
		// four rows are there at once, with no wait.
		circle.findViewById(R.id.btn_come_back).performClick();
		assertEquals(4, feed.getCount());
		assertTrue(!circle.isFinishing());

		// the teacher's class circle on the stand-in
		String teacherView = get(TEACHER, "/api/app/tp_circle/get_clz_circle_by_teacher.json?clz_id=101&page=1&page_size=5");
		// The teacher's records are scanned for the post by its content. If none matches, flag
		// stays null and the test fails at the next line.
		com.google.gson.JsonObject flag = null;
		for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(teacherView).getAsJsonObject()
				.getAsJsonObject("data").getAsJsonArray("records"))
			if (e.getAsJsonObject().get("content").getAsString().equals("今天的升旗仪式")) flag = e.getAsJsonObject();
		String comments = flag.get("media_comments").toString();
		// This is a substring match on the serialized JSON, so the commenter's fields must appear
		// in exactly this order, next to one another.
		assertTrue(comments, comments.contains("\"full_name\":\"张小明\",\"gender_type\":\"M\",\"user_role\":4,\"login_name\":\"13800000001\",\"avatar_url\":\"\",\"media_id\":501,\"rate_score\":1"));
		assertTrue(comments, comments.contains("\"content\":\"老师辛苦了\""));
	}

	@Test
	public void backFromAboutMeBeforeTheClassInfoArrivesReturnsToTheClassCircle() throws Exception {
		ClassDynamicActivtiy circle = Robolectric.buildActivity(ClassDynamicActivtiy.class, new Intent()).setup().get();
		// the class info (10022) is asked for only a second after opening: it has not arrived yet
		circle.findViewById(R.id.class_dynamic_aboutme_btn).performClick();
		// Back is pressed straight after about-me, while the delayed class-info request is still
		// pending. The title and button label must already show the class view again.
		circle.findViewById(R.id.btn_come_back).performClick();
		assertEquals("班级圈", ((TextView) circle.findViewById(R.id.text_title)).getText().toString());
		assertEquals("@关于我", ((TextView) circle.findViewById(R.id.class_dynamic_aboutme_btn)).getText().toString());
		assertTrue(!circle.isFinishing());
		// the about-me page asked for before going back stays in its own feed
		ListAdapter feed = ((android.widget.ListView) circle.findViewById(R.id.class_dynamic_gridview)).getAdapter();
		// Three rows belong to the class feed. The extra idle checks that a late about-me reply
		// does not replace them.
		await(() -> feed.getCount() == 3);
		idle(300);
		assertEquals(3, feed.getCount());
		// a favourite asked for just before going there marks the class circle's post
		clickInRow((android.widget.AdapterView<?>) circle.findViewById(R.id.class_dynamic_gridview), 2, R.id.star);
		circle.findViewById(R.id.class_dynamic_aboutme_btn).performClick();
		assertEquals("小明的画", ((ClassDynamic) feed.getItem(0)).content);
		assertEquals(1, feed.getCount());
		awaitToast("收藏成功");
		circle.findViewById(R.id.btn_come_back).performClick();
		// Once back in the class feed, row 2 has is_fav "Y". So the favourite's reply was applied
		// to the class feed, not to the about-me feed shown when it arrived.
		assertEquals("Y", ((ClassDynamic) feed.getItem(2)).is_fav);
	}

	/** A small PNG picture on the device's storage. */
	static File picture(String name, int color) throws Exception {
		// The picture is 40 by 30 pixels in a single colour. The quality of 100 is ignored for PNG
		// by Bitmap.compress.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The file sits in the external storage root as name.png, so a later call with the same
		// name overwrites it.
		File f = new File(android.os.Environment.getExternalStorageDirectory(), name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Searches the view tree depth-first for a Button whose text equals the label. It returns the
	 * first match in child order, or null if there is none; contentEquals also matches styled
	 * text.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.contentEquals(((TextView) v).getText())) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}
}
