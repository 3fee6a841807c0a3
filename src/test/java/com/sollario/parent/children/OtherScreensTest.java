/*
 * Covers several separate screens under Robolectric: the course list reached from an online class,
 * the homework and question overviews, and the voice-answer dialog with the supervision page. It
 * also covers the compose screen's empty-post refusal and a cancelled upload. Each test builds its
 * first activity from a hand-made intent, waits for adapters that load asynchronously, and follows
 * launched intents by building the named activity. Server-side effects are checked through a file
 * in the upload.dir directory or an HTTP GET of the parent's circle.
 */
package com.sollario.parent.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.education.jni.UploadFileJNI;
import com.sollario.parent.ChildRzbDynamicActivity;
import com.sollario.parent.ClassTimeActivity;
import com.sollario.parent.HomeworkDetailActivtiy;
import com.sollario.parent.HomeworkOrQueActivtiy;
import com.sollario.parent.PublishClzDynamicActivity;
import com.sollario.parent.R;
import com.sollario.parent.StudentQuestionDialog;
import com.sollario.parent.TrainingClassDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** J15 to J18: the course list, the homework and question overviews, the voice answer and the supervision page; and a cancelled upload. */
public class OtherScreensTest extends AreaTest {

	@Test
	public void courseListPlaysACourse() throws Exception {
		// The class id is passed as the int 52.
		TrainingClassDetailsActivity online = Robolectric.buildActivity(TrainingClassDetailsActivity.class, new Intent().putExtra("classId", 52)).setup().get();
		await(() -> online.findViewById(R.id.btn_webClass).isShown()); // 英语口语网络班, an online class
		online.findViewById(R.id.btn_webClass).performClick();
		ClassTimeActivity courses = Robolectric.buildActivity(ClassTimeActivity.class, started(online)).setup().get();
		ListView list = (ListView) courses.findViewById(R.id.classTime_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The row is made straight from the adapter for position 1, not taken from the laid-out
		// list. The click below therefore relies on a listener that the adapter sets on the row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("第二课 数字与颜色", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.performClick();
		Intent video = shadowOf(courses).getNextStartedActivity();
		assertEquals("http://127.0.0.1/video/c2.mp4", video.getData().toString());
		assertEquals("video/*", video.getType());
	}

	@Test
	public void homeworkOverviewOpensTheClassSubmissionsAndQuestionsShowTheirAnswerCounts() throws Exception {
		// The same activity shows homework when isHomeWork is true and questions when it is false,
		// as the second half of this test uses it.
		HomeworkOrQueActivtiy overview = Robolectric.buildActivity(HomeworkOrQueActivtiy.class, new Intent().putExtra("isHomeWork", true)).setup().get();
		ExpandableListView groups = (ExpandableListView) overview.findViewById(R.id.homework_or_question_list_view);
		await(() -> groups.getExpandableListAdapter().getGroupCount() == 1);
		// The single group holds five homework entries.
		assertEquals(5, groups.getExpandableListAdapter().getChildrenCount(0));
		groups.expandGroup(0);
		idle(200);
		int child = 0; // 口算练习, answered by one of the class's two students
		View row = groups.getExpandableListAdapter().getChildView(0, child, false, null, groups);
		// performItemClick needs a flat position. getPackedPositionForChild and
		// getFlatListPosition turn group 0, child 0 into one, which relies on the group having
		// been expanded above.
		groups.performItemClick(row, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
		Intent detail = started(overview);
		assertEquals("com.sollario.parent.action.intent.HOMEWORKDETAIL", detail.getAction());
		// The state travels as the string answered/total, here "1/2", and the detail screen then
		// lists both students.
		assertEquals("1/2", detail.getStringExtra("do_home_work_state"));
		HomeworkDetailActivtiy submissions = Robolectric.buildActivity(HomeworkDetailActivtiy.class, detail).setup().get();
		GridView students = (GridView) submissions.findViewById(R.id.do_home_work_person_gridview);
		await(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);

		HomeworkOrQueActivtiy questions = Robolectric.buildActivity(HomeworkOrQueActivtiy.class, new Intent().putExtra("isHomeWork", false)).setup().get();
		ExpandableListView qGroups = (ExpandableListView) questions.findViewById(R.id.homework_or_question_list_view);
		await(() -> qGroups.getExpandableListAdapter().getGroupCount() == 1);
		View question = qGroups.getExpandableListAdapter().getChildView(0, 0, false, null, qGroups);
		// The answer count is read as text from a child view built straight from the adapter.
		assertEquals("1", ((TextView) question.findViewById(R.id.plugin_answers_number)).getText().toString());
	}

	@Test
	public void voiceAnswerIsRecordedAndUploaded() throws Exception {
		StudentQuestionDialog dialog = Robolectric.buildActivity(StudentQuestionDialog.class, new Intent()).setup().get();
		// The first click starts recording and the second, 300 ms later, stops it. The dialog then
		// uploads and finishes.
		dialog.findViewById(R.id.btn_dialog_voice).performClick();
		idle(300);
		dialog.findViewById(R.id.btn_dialog_voice).performClick();
		await(dialog::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		String fileId = shadowOf(dialog).getResultIntent().getStringExtra("file_id");
		// The returned file_id names a file inside the directory given by the upload.dir system
		// property, which shows the upload reached the server.
		assertTrue(new File(System.getProperty("upload.dir"), fileId).isFile());

		ChildRzbDynamicActivity supervision = Robolectric.buildActivity(ChildRzbDynamicActivity.class, new Intent()).setup().get();
		assertEquals("学习督管", ((TextView) supervision.findViewById(R.id.text_title)).getText().toString());
		supervision.findViewById(R.id.actionbar_back_btn).performClick();
		assertTrue(supervision.isFinishing());
	}

	@Test
	public void aCancelledUploadPostsNothingAndLetsTheUserSendAgain() throws Exception {
		PublishClzDynamicActivity compose = Robolectric.buildActivity(PublishClzDynamicActivity.class, new Intent().putExtra("clz_id", "101")).setup().get();
		// an empty post is refused
		compose.findViewById(R.id.btn_release).performClick();
		// With no text the release is refused with a toast, and nothing is sent.
		assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		compose.findViewById(R.id.cancel_upload_btn).performClick();
		// the upload library acknowledges the release so
		UploadFileJNI.onResultMsg("{\"code\":1,\"message\":\"取消上传\"}");
		idle(200);
		assertEquals("取消上传", ((TextView) compose.findViewById(R.id.process_text)).getText().toString());
		// After the cancel, release is enabled again and the screen stays open, so the user can
		// send again.
		assertTrue(compose.findViewById(R.id.btn_release).isEnabled());
		assertFalse(compose.isFinishing());
		String feed = get(PARENT, "/api/app/tp_circle/get_my_circle.json?page=1&page_size=5");
		// The parent's circle still holds one record, so neither the refused attempt nor the
		// cancelled one posted anything.
		assertEquals(1, com.google.gson.JsonParser.parseString(feed).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("records").size()); // the seeded one only
	}
}
