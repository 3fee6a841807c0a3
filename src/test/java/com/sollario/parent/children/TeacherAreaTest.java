/*
 * Walks the teacher feed through two journeys against the test backend. In the first, a parent
 * posts a picture resource for a homework and then finds it among the parents' resources, where
 * its picture opens the photo screen. In the second, a parent answers a homework with text, which
 * leads to the homework tabs and shows up in the server's answer list. Each screen is built from
 * the intent the previous one started. The feed is reloaded only after the compose screen
 * finishes, so it reflects the post.
 */
package com.sollario.parent.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sollario.parent.ParentsPublishHomeWorkResourceActivity;
import com.sollario.parent.PublishClzDynamicActivity;
import com.sollario.parent.R;
import com.sollario.parent.TeacherAreaActivtiy;
import com.sollario.parent.model.ParentsPublishHomeWorkResourceBean.Data.ParentsPublishHomeWorkResource;
import com.sollario.parent.model.TeacherCircleBean.TeacherCircleData.TeacherCircleRecord;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J11 with J13 types 102 and 103: the teacher feed, a parent's resource for a homework, the parents' resources screen, a homework answer. */
public class TeacherAreaTest extends AreaTest {

	@Test
	public void teacherFeedThenAResourceForAHomeworkSeenAmongTheParentsResources() throws Exception {
		TeacherAreaActivtiy area = Robolectric.buildActivity(TeacherAreaActivtiy.class, new Intent()).setup().get();
		ListView feed = (ListView) area.findViewById(R.id.teacher_area_dynamic_gridview);
		// The feed fills only when the reply arrives, and reading rows before the count reaches
		// six would index an incomplete adapter.
		await(() -> feed.getAdapter().getCount() == 6);
		assertEquals("家长会通知", ((TeacherCircleRecord) feed.getAdapter().getItem(0)).name);
		int homework = 5; // 口算练习
		// Pinning the id 601 confirms that index 5 is the intended homework before its buttons are
		// clicked.
		assertEquals(601, ((TeacherCircleRecord) feed.getAdapter().getItem(homework)).id);

		clickInRow(feed, homework, R.id.publish_about_resource);
		Intent publish = started(area);
		assertEquals(102, publish.getIntExtra("type", 0));
		// Built from the very intent the row started, so the compose screen receives type 102 and
		// the homework's extras.
		PublishClzDynamicActivity compose = Robolectric.buildActivity(PublishClzDynamicActivity.class, publish).setup().get();
		((EditText) compose.findViewById(R.id.publish_clzdyn_title_edit)).setText("口算卡片");
		// a resource needs a file: text alone is refused
		compose.findViewById(R.id.btn_release).performClick();
		assertEquals("没有选择资源图片或文件", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the release button enabled, so the second press below can go through
		// once a picture is added.
		assertTrue(compose.findViewById(R.id.btn_release).isEnabled());
		addPicture(compose, ClassCircleTest.picture("card", android.graphics.Color.YELLOW));
		compose.findViewById(R.id.btn_release).performClick();
		await(compose::isFinishing);
		result(area, 0, compose);

		// the feed again: the homework now has parents' resources; check them
		TeacherAreaActivtiy again = Robolectric.buildActivity(TeacherAreaActivtiy.class, new Intent()).setup().get();
		// This is a fresh activity, so the feed is fetched again and the homework row carries the
		// server's updated flag.
		ListView feed2 = (ListView) again.findViewById(R.id.teacher_area_dynamic_gridview);
		await(() -> feed2.getAdapter().getCount() == 6);
		assertEquals("Y", ((TeacherCircleRecord) feed2.getAdapter().getItem(homework)).is_has_homework_support);
		clickInRow(feed2, homework, R.id.check_about_resource);
		Intent check = started(again);
		assertEquals("com.sollario.parent.action.intent.PARENTSPUBLISHHOMEWORKRESOURCE", check.getAction());
		// The check intent names only an action, so resolving it through the package manager
		// confirms that the manifest maps that action to the resources screen.
		assertEquals(ParentsPublishHomeWorkResourceActivity.class.getName(), again.getPackageManager().resolveActivity(check, 0).activityInfo.name);
		ParentsPublishHomeWorkResourceActivity resources = Robolectric.buildActivity(ParentsPublishHomeWorkResourceActivity.class, check).setup().get();
		ListView list = (ListView) resources.findViewById(R.id.resource_list);
		// There is exactly one resource: the card posted above, with its picture as the first
		// media entry.
		await(() -> list.getAdapter().getCount() == 1);
		ParentsPublishHomeWorkResource r = (ParentsPublishHomeWorkResource) list.getAdapter().getItem(0);
		assertEquals("口算卡片", r.content);
		assertEquals(3, r.media_archived_list.get(0).file_type_dsid);
		// its picture opens the photo screen
		android.widget.GridView media = (android.widget.GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.resource_media_grid);
		// The row is built by the adapter outside the list, and its first media cell is clicked
		// with a null view, position 0 and id 0.
		media.performItemClick(null, 0, 0);
		Intent photo = shadowOf(resources).getNextStartedActivity();
		assertEquals("com.sollario.parent.action.intent.CLASSDYNAMICPHOTO", photo.getAction());
		assertEquals(r.media_archived_list.get(0).media_url, photo.getStringArrayListExtra("mediaUrlList").get(0));
	}

	@Test
	public void aHomeworkAnswerFromTheTeacherFeedOpensTheHomeworkTabs() throws Exception {
		// Set before the area is built, so the value is in place when the screen and its feed read
		// it.
		PreferenceUtils.setPrefString(tabs, "tree_no", "0010005"); // the tree whose parents answer homework here
		TeacherAreaActivtiy area = Robolectric.buildActivity(TeacherAreaActivtiy.class, new Intent()).setup().get();
		ListView feed = (ListView) area.findViewById(R.id.teacher_area_dynamic_gridview);
		await(() -> feed.getAdapter().getCount() == 6);
		int homework = 3; // 写生字
		View row = feed.getAdapter().getView(homework, null, feed);
		assertEquals(View.VISIBLE, row.findViewById(R.id.submit_homework_btn).getVisibility());
		row.findViewById(R.id.submit_homework_btn).performClick();
		Intent submit = started(area);
		assertEquals(103, submit.getIntExtra("type", 0));
		// Type 103 with homework_id 603 ties the answer to the 写生字 row at index 3.
		assertEquals(603, submit.getIntExtra("homework_id", 0));
		PublishClzDynamicActivity compose = Robolectric.buildActivity(PublishClzDynamicActivity.class, submit).setup().get();
		((EditText) compose.findViewById(R.id.publish_clzdyn_title_edit)).setText("写好了");
		// No picture is attached, because unlike the resource above, a text-only answer is
		// accepted.
		compose.findViewById(R.id.btn_release).performClick();
		await(compose::isFinishing);
		result(area, 0, compose);
		Intent tabsIntent = started(area);
		assertEquals("com.sollario.parent.action.intent.CHILDQUESTIONDYNAMIC", tabsIntent.getAction());
		assertEquals(1, tabsIntent.getIntExtra("type", 0));
		String answered = get(PARENT, "/api/app/p/children_event/get_children_homework_answer_list.json?page=1&page_size=5");
		// The reply body is the failure message, so a mismatch shows what the server actually
		// listed.
		assertTrue(answered, answered.contains("\"name\":\"写生字\"") && answered.contains("\"media_content\":\"写好了\""));
	}
}
