/*
 * Drives the education-circle tab, the child-activity hub, the question and homework feeds and the
 * not-bought panel under Robolectric. Each test first sets last-visit keys with lastVisit, then
 * opens screens and waits with await or idle for counts that load asynchronously. Launched intents
 * are followed by building the named activity from them, and results are handed back with
 * receiveResult. The first two tests read the tabs activity's TabHost and the badge on its third
 * tab. The third test moves from locked to unlocked by calling backend.boxReceived partway
 * through, and the fourth logs a separate XMPP client in to receive the reminder the parent sends.
 */
package com.sollario.parent.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.parent.ChildDynamicActivity;
import com.sollario.parent.ChildQuestionDynamicActivity;
import com.sollario.parent.ClassDynamicActivtiy;
import com.sollario.parent.LearningEvaluationActivity;
import com.sollario.parent.PublishClzDynamicActivity;
import com.sollario.parent.R;
import com.sollario.parent.TeacherAreaActivtiy;
import com.sollario.parent.model.ChildQuestionDynamicBean.ChildQuestionDynamicData.ChildQuestionDynamicRecord;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J5 to J8: the education-circle tab, the child-activity hub, questions and homework, and the not-bought panel. */
public class ChildActivityTest extends AreaTest {

	@Test
	public void educationCircleTabBadgesShowAndHideAndEachRowOpensItsScreen() throws Exception {
		// These keys belong to the teacher, children and class sections whose counters are read
		// below; the next test passes the other five section keys instead.
		lastVisit("teacher_query_date", "children_query_date", "clz_query_date");
		TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Index 2 is the education-circle tab, and the badge is taken as the second child (index
		// 1) of that tab's view, so the checks depend on that widget layout.
		tabHost.setCurrentTab(2);
		View tabBadge = ((android.view.ViewGroup) tabHost.getTabWidget().getChildTabViewAt(2)).getChildAt(1);
		// Only the teacher count is awaited, as the sign that the counts have loaded. The child
		// and class counts are then read without waiting, so they must already be set when it
		// reads 6.
		await(() -> tabs.findViewById(R.id.information_teacher_number) != null
				&& "6".contentEquals(((TextView) tabs.findViewById(R.id.information_teacher_number)).getText()));
		assertEquals("5", ((TextView) tabs.findViewById(R.id.information_child_number)).getText().toString());
		assertEquals("2", ((TextView) tabs.findViewById(R.id.information_class_number)).getText().toString());
		assertEquals(View.VISIBLE, tabBadge.getVisibility());

		int[] rows = { R.id.information_teacher_layout, R.id.information_child_layout, R.id.information_class_layout };
		// This array runs parallel to rows: clicking rows[i] must start screens[i]. The unchecked
		// cast only gives a typed array of activity classes.
		@SuppressWarnings("unchecked") Class<? extends Activity>[] screens = (Class<? extends Activity>[]) new Class<?>[] { TeacherAreaActivtiy.class, ChildDynamicActivity.class, ClassDynamicActivtiy.class };
		for (int i = 0; i < rows.length; i++) {
			tabs.findViewById(rows[i]).performClick();
			Intent next = started(tabs);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// each screen read marks its section as seen
			ActivityController<?> screen = Robolectric.buildActivity(screens[i], next).setup();
			// The 1.5 s of idle time lets each screen's load finish before teardown. The final
			// badge check needs all three sections to have been read.
			idle(1500);
			// Each screen is torn down before the next row is clicked, so live activities do not
			// pile up across iterations.
			screen.pause().stop().destroy();
		}
		// The resource row starts its screen by action string rather than by class, so only the
		// action is checked and nothing is built from it.
		tabs.findViewById(R.id.information_resource_layout).performClick();
		assertEquals("com.sollario.parent.action.intent.RESOURCECENTER", shadowOf(tabs).getNextStartedActivity().getAction());
		// Moving to tab 3 and back re-enters tab 2, which is used to make the counters refresh.
		// The badge is then awaited until it goes from VISIBLE to GONE.
		tabHost.setCurrentTab(3);
		tabHost.setCurrentTab(2);
		await(() -> tabBadge.getVisibility() == View.GONE);
		assertEquals(View.GONE, tabs.findViewById(R.id.information_teacher_number).getVisibility());
	}

	@Test
	public void educationCircleMarksNewCollectionNewsGamesResourcesAndTraining() throws Exception {
		// These are the five section keys the first test leaves unset; the teacher, children and
		// class keys are not set here.
		lastVisit("collection_query_date", "new_query_date", "game_query_date", "resource_query_date", "train_query_date");
		TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(2);
		int[] marks = { R.id.information_gather_number, R.id.information_news_number, R.id.information_game_number, R.id.information_resource_number, R.id.training_Center_number };
		// The markers are awaited one after another, so the loop ends only once all five are
		// visible. A marker that never appears keeps await waiting.
		for (int id : marks) await(() -> tabs.findViewById(id) != null && tabs.findViewById(id).getVisibility() == View.VISIBLE);
		// the teacher, children and class sections have nothing new: collection and news raise the tab's badge
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) tabHost.getTabWidget().getChildTabViewAt(2)).getChildAt(1).getVisibility());
	}

	@Test
	public void notBoughtPanelUntilTheBoxIsReceivedThenQuestionsPageAndTakeAReply() throws Exception {
		// These keys cover the hub's question, homework and evaluation counters, which are
		// expected to read 3, 5 and 2.
		lastVisit("question", "homework", "evaluation");
		ActivityController<ChildDynamicActivity> hubScreen = Robolectric.buildActivity(ChildDynamicActivity.class, new Intent()).setup();
		ChildDynamicActivity hub = hubScreen.get();
		TextView homework = (TextView) hub.findViewById(R.id.child_homework_number);
		// Homework is awaited as the sign that the counters have loaded. The question and
		// evaluation values are then read without waiting.
		await(() -> "5".contentEquals(homework.getText()));
		assertEquals("3", ((TextView) hub.findViewById(R.id.child_question_number)).getText().toString());
		assertEquals("2", ((TextView) hub.findViewById(R.id.evaluation_number)).getText().toString());

		// no box: every child screen shows the not-bought panel and loads nothing
		hub.findViewById(R.id.child_question_layout).performClick();
		Intent questions = started(hub);
		// hasRZB travels as the string "N" or "Y", not as a boolean. The assertions below tie "N"
		// to the panel being shown and the list being hidden.
		assertEquals("N", questions.getStringExtra("hasRZB"));
		ChildQuestionDynamicActivity locked = Robolectric.buildActivity(ChildQuestionDynamicActivity.class, questions).setup().get();
		assertEquals(View.VISIBLE, locked.findViewById(R.id.relative_track_rzb).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.child_question_dynamic_list).getVisibility());
		hub.findViewById(R.id.learning_evaluation).performClick();
		LearningEvaluationActivity evaluations = Robolectric.buildActivity(LearningEvaluationActivity.class, started(hub)).setup().get();
		// The evaluations panel is checked only after 800 ms of idling. The question screen is
		// checked straight after setup.
		idle(800);
		assertEquals(View.VISIBLE, evaluations.findViewById(R.id.relative_track_rzb).getVisibility());

		// the box is received (the test's own call on the stand-in)
		backend.boxReceived(3001);
		// Pausing and resuming the hub makes it read the box state again, so the next click passes
		// "Y". Without this the screens would still get "N".
		hubScreen.pause().resume();
		idle(800);
		// J10: the evaluations
		hub.findViewById(R.id.learning_evaluation).performClick();
		LearningEvaluationActivity evaluated = Robolectric.buildActivity(LearningEvaluationActivity.class, started(hub)).setup().get();
		GridView evaluationList = (GridView) evaluated.findViewById(R.id.gv_learning_evaluation);
		// Two evaluations loading into the grid, together with the hidden panel, shows the screen
		// now loads data.
		await(() -> evaluationList.getAdapter() != null && evaluationList.getAdapter().getCount() == 2);
		assertEquals(View.GONE, evaluated.findViewById(R.id.relative_track_rzb).getVisibility());
		hub.findViewById(R.id.child_question_layout).performClick();
		questions = started(hub);
		assertEquals("Y", questions.getStringExtra("hasRZB"));
		ActivityController<ChildQuestionDynamicActivity> feedScreen = Robolectric.buildActivity(ChildQuestionDynamicActivity.class, questions).setup();
		ChildQuestionDynamicActivity feed = feedScreen.get();
		GridView grid = (GridView) feed.findViewById(R.id.child_question_dynamic_list);
		// The first page holds two records, and the swipe below must append a third.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// swipe up at the bottom: the next page
		grid.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 100, 0));
		// The count going from 2 to 3 shows the next page was appended after the first, not
		// swapped in; the new record sits at index 2.
		await(() -> grid.getAdapter().getCount() == 3);
		assertEquals("这道题怎么做", ((ChildQuestionDynamicRecord) grid.getAdapter().getItem(2)).name);

		// reply to the newest question
		clickInRow(grid, 0, R.id.question_reply_img);
		// The reply intent carries type 100 and the question id as a long. 703 has to be the id of
		// row 0, the newest record.
		Intent reply = started(feed);
		assertEquals(100, reply.getIntExtra("type", 0));
		assertEquals(703L, reply.getLongExtra("questionId", 0));
		PublishClzDynamicActivity compose = Robolectric.buildActivity(PublishClzDynamicActivity.class, reply).setup().get();
		((android.widget.EditText) compose.findViewById(R.id.publish_clzdyn_title_edit)).setText("每天浇一次");
		compose.findViewById(R.id.btn_release).performClick();
		await(compose::isFinishing);
		// Robolectric does not return the compose screen's result by itself, so it is delivered
		// against the reply intent. The feed then updates row 0 in place.
		shadowOf(feed).receiveResult(reply, Activity.RESULT_OK, shadowOf(compose).getResultIntent());
		// Only row 0's answer list is awaited. The count still being 3 afterwards shows the reply
		// added no row.
		await(() -> {
			ChildQuestionDynamicRecord r = (ChildQuestionDynamicRecord) grid.getAdapter().getItem(0);
			return r.answerList != null && r.answerList.size() == 1;
		});
		ChildQuestionDynamicRecord answered = (ChildQuestionDynamicRecord) grid.getAdapter().getItem(0);
		assertEquals(4, answered.answerList.get(0).role_user);
		// The typed text comes back as the first media item's media_content, so it passes from the
		// compose field into the answer.
		assertEquals("每天浇一次", answered.answerList.get(0).mediaList.get(0).media_content);
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void homeworkTabsAndTheReminderTheChildReceives() throws Exception {
		// The box is received before any screen opens, and the intent passes hasRZB "Y", so the
		// homework lists load instead of the panel.
		backend.boxReceived(3001);
		// A second connection to the local XMPP server logs in as the child. The port comes from
		// the xmpp.port system property and defaults to 5222.
		XMPPConnection child = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", Integer.getInteger("xmpp.port", 5222), "chat.example"));
		child.connect();
		child.login("stu3001", "123456", "test");
		// The collector is created before the reminder click, so a message that arrives early is
		// still queued for nextResult.
		PacketCollector inbox = child.createPacketCollector(new PacketTypeFilter(Message.class));
		// The finally block disconnects the child even when an assertion fails, so no session is
		// left open.
		try {
			Intent intent = new Intent().putExtra("type", 1).putExtra("title", "作业情况").putExtra("hasRZB", "Y");
			ChildQuestionDynamicActivity screen = Robolectric.buildActivity(ChildQuestionDynamicActivity.class, intent).setup().get();
			TextView submitted = (TextView) screen.findViewById(R.id.text_have_submit);
			// The submitted tab's label ends in its count in parentheses, and waiting for "(1)"
			// means that list has loaded.
			await(() -> submitted.getText().toString().endsWith("(1)"));
			GridView done = (GridView) screen.findViewById(R.id.have_submit_list);
			assertEquals(1, done.getAdapter().getCount());
			// J9: the homework's detail
			clickInRow(done, 0, R.id.text_homework_name);
			Intent detailIntent = started(screen);
			// The homework id reaches the detail screen as the string "601", not as a number.
			assertEquals("601", detailIntent.getStringExtra("id"));
			com.sollario.parent.HomeworkDetailInfoActivity detail = Robolectric.buildActivity(com.sollario.parent.HomeworkDetailInfoActivity.class, detailIntent).setup().get();
			TextView text = (TextView) detail.findViewById(R.id.work_answer_text);
			// The answer text is compared with its HTML tags in place, so the field holds the
			// markup as sent.
			await(() -> "<p>完成口算练习第3页</p>".contentEquals(text.getText()));
			assertEquals("王芳", ((TextView) detail.findViewById(R.id.create_by_tv)).getText().toString());
			assertEquals(1, ((GridView) detail.findViewById(R.id.work_img_gv)).getAdapter().getCount());

			screen.findViewById(R.id.text_not_submit).performClick();
			TextView notSubmitted = (TextView) screen.findViewById(R.id.text_not_submit);
			GridView todo = (GridView) screen.findViewById(R.id.not_submit_list);
			// The not-submitted label reads "(4)" while the adapter holds 3 rows, so the label's
			// count and the row count are separate figures.
			await(() -> notSubmitted.getText().toString().endsWith("(4)") && todo.getAdapter() != null && todo.getAdapter().getCount() == 3);
			clickInRow(todo, 0, R.id.mind_btn);
			awaitToast("发送提醒成功");
			// nextResult waits up to 5 s and returns null on timeout, which assertNotNull turns
			// into a failure.
			Message m = (Message) inbox.nextResult(5000);
			assertNotNull(m);
			assertEquals("<HOMEWORK>_请提交英语单词的作业", m.getBody());
			assertEquals(1, m.getProperty("remindType"));
			// startsWith leaves room for a resource part after the parent's address in the sender.
			assertTrue(m.getFrom().startsWith(PARENT + "@chat.example"));
		} finally {
			child.disconnect();
		}
	}
}
