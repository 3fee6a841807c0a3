/*
 * Exercises the training screens against the backend: the class list with paged loading, name
 * search and the filter screen, then class and organisation detail and the sign-up link. Each test
 * builds a fresh ContentHost and starts a screen directly or by following an intent another screen
 * started. The tests wait on a list adapter or a view's state, since the data arrives after setup.
 * Results from SelectActivity are handed back by hand through receiveResult, because the test
 * plays both sides of that exchange.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.SelectActivity;
import com.sollario.parent.TrainingCenterActivity;
import com.sollario.parent.TrainingClassDetailsActivity;
import com.sollario.parent.TrainingOrgDetailsActivity;
import com.sollario.parent.WebPageActivity;
import com.sollario.parent.model.AddreaBean;
import com.sollario.parent.model.SubjectListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training: the list with paging, search and the SelectActivity filter; class and organisation detail; sign-up on the stand-in's page. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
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
	 * Builds row i straight from the adapter and returns its name text; it needs a non-null
	 * adapter and an index below getCount.
	 */
	private static String name(ListView l, int i) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void listPagingSearchAndFilter() throws Exception {
		final TrainingCenterActivity tc = c.start(TrainingCenterActivity.class, new Intent());
		final ListView list = (ListView) tc.findViewById(R.id.training_center_list);
		// The first page holds five classes.
		assertTrue(ContentHost.until(10, () -> list.getAdapter().getCount() == 5));
		// the next page, then the end: an empty page keeps the list
		ContentHost.swipeUp(list);
		// The second page adds two more, so 5 + 2 gives 7.
		assertTrue(ContentHost.until(10, () -> list.getAdapter().getCount() == 7));
		ContentHost.swipeUp(list);
		// the reply for the page past the end hides the spinner and leaves the list
		assertTrue(ContentHost.until(10, () -> tc.findViewById(R.id.progress_id).getVisibility() == View.GONE));
		// Checked only once the spinner is gone, so the empty reply has been handled and the count
		// still reads 7.
		assertEquals(7, list.getAdapter().getCount());

		// search by name
		((EditText) tc.findViewById(R.id.et_name)).setText("数学");
		tc.findViewById(R.id.btn_search).performClick();
		// Three classes match the name searched.
		assertTrue(ContentHost.until(10, () -> list.getAdapter().getCount() == 3));
		((EditText) tc.findViewById(R.id.et_name)).setText("围棋");
		tc.findViewById(R.id.btn_search).performClick();
		// A search with no match shows the empty-state text in place of rows.
		assertTrue(ContentHost.until(10, () -> tc.findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE));
		assertEquals("没有符合条件的培训班", ((TextView) tc.findViewById(R.id.tv_no_message)).getText().toString());
		((EditText) tc.findViewById(R.id.et_name)).setText("");

		// the filter, every field
		tc.findViewById(R.id.btn_release).performClick();
		// The filter screen is started, not opened inside this one, so it must be followed before
		// values can be picked.
		Intent select = c.next(tc, 2);
		assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
		SelectActivity s = (SelectActivity) c.follow(select);
		SubjectListBean.SubjectBean math = new SubjectListBean.SubjectBean();
		math.sep_id = 42;
		math.name = "数学";
		// selectResult is called once for each kind of pick, in place of tapping through the
		// screen's pickers: subject, grade, area and the class-form string.
		s.selectResult(math);
		SubjectListBean.SchoolClassBean grade = new SubjectListBean.SchoolClassBean();
		grade.sep_id = 11;
		grade.name = "一年级";
		s.selectResult(grade);
		AddreaBean where = new AddreaBean();
		where.setProvince_code("440000");
		where.setProvince_value("广东省");
		where.setCity_code("440300");
		where.setCity_value("深圳市");
		where.setDistrict_code("440305");
		where.setDistrict_value("南山区");
		s.selectResult(where);
		s.selectResult("地面班");
		s.findViewById(R.id.btn_release).performClick();
		// Done on the filter sets result code 100, the same code passed to receiveResult below.
		assertEquals(100, shadowOf(s).getResultCode());
		// The list screen gets the filter intent back with the code and data the filter screen
		// set.
		shadowOf(tc).receiveResult(select, 100, shadowOf(s).getResultIntent());
		// With all four picks applied, only one class remains.
		assertTrue(ContentHost.until(10, () -> list.getAdapter().getCount() == 1));
		assertEquals("小学数学提高班", name(list, 0));

		// its row opens the class detail
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = c.next(tc, 2);
		assertEquals(TrainingClassDetailsActivity.class.getName(), detail.getComponent().getClassName());
		// The row's click carries that class's id, 51, as the classId extra.
		assertEquals(51, detail.getIntExtra("classId", 0));

		// the filter opened again shows the picks, and done without new ones keeps them
		tc.findViewById(R.id.btn_release).performClick();
		Intent again = c.next(tc, 2);
		SelectActivity s2 = (SelectActivity) c.follow(again);
		// The reopened filter shows the subject picked before, so the earlier picks reach the
		// filter screen again.
		assertEquals("数学", ((TextView) s2.findViewById(R.id.subject_text)).getText().toString());
		s2.findViewById(R.id.btn_release).performClick();
		shadowOf(tc).receiveResult(again, 100, shadowOf(s2).getResultIntent());
		// Idling a full second leaves time for any reload to happen; the count must still be 1
		// afterwards.
		ContentHost.idle(1000);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void classDetailSignUpAndOrganisation() throws Exception {
		final TrainingClassDetailsActivity d = c.start(TrainingClassDetailsActivity.class,
				new Intent().putExtra("classId", 51).putExtra("clzType", 0));
		final TextView name = (TextView) d.findViewById(R.id.tv_name);
		assertTrue(ContentHost.until(10, () -> name.length() > 0));
		assertEquals("小学数学提高班", name.getText().toString());
		assertEquals("启明培训学校", ((TextView) d.findViewById(R.id.tv_orgName)).getText().toString());
		d.findViewById(R.id.btn_commit).performClick();
		Intent web = c.next(d, 2);
		assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("在线报名", web.getStringExtra("title"));
		String url = web.getStringExtra("url");
		// The sign-up URL is built from the backend base address, the account 13800000001 and the
		// class id 51, so it changes with the port each host uses.
		assertEquals("http://127.0.0.1:" + c.backend.port() + "/payment/enterPayment.action?userId=13800000001&trainingClzId=51", url);
		// Only the part from /payment on is fetched through the host.
		String page = c.get(url.substring(url.indexOf("/payment")));
		assertTrue(page, page.contains("培训班编号：51") && page.contains("在线支付暂不可用"));
		// Following the intent checks that the web page screen starts with it.
		c.follow(web);

		d.findViewById(R.id.tv_orgName).performClick();
		Intent org = c.next(d, 2);
		assertEquals(TrainingOrgDetailsActivity.class.getName(), org.getComponent().getClassName());
		final TrainingOrgDetailsActivity o = (TrainingOrgDetailsActivity) c.follow(org);
		final ListView classes = (ListView) o.findViewById(R.id.class_list);
		assertTrue(ContentHost.until(10, () -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3));
		assertEquals("启明培训学校", ((TextView) o.findViewById(R.id.tv_name)).getText().toString());
		o.findViewById(R.id.tv_class).performClick();
		// Tapping the class tab makes the class list visible before a row is clicked.
		assertEquals(View.VISIBLE, o.findViewById(R.id.class_layout).getVisibility());
		classes.getAdapter().getView(1, null, classes).performClick();
		// The second row, index 1, opens class 52.
		assertEquals(52, c.next(o, 2).getIntExtra("classId", 0));

		// already signed up: the button says so and opens nothing
		final TrainingClassDetailsActivity signed = c.start(TrainingClassDetailsActivity.class, new Intent().putExtra("classId", 53));
		final TextView commit = (TextView) signed.findViewById(R.id.btn_commit);
		assertTrue(ContentHost.until(10, () -> "已报名".equals(commit.getText().toString())));
		commit.performClick();
		// The click on an already signed-up class starts no activity.
		assertEquals(null, shadowOf(signed).getNextStartedActivity());
	}

	@Test
	public void unknownClassShowsNothingAndItsButtonsOpenNothing() throws Exception {
		final TrainingClassDetailsActivity d = c.start(TrainingClassDetailsActivity.class, new Intent().putExtra("classId", 999));
		// Visibility of the scroll view marks the reply as handled even though no class data came
		// back.
		assertTrue(ContentHost.until(10, () -> d.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE));
		d.findViewById(R.id.btn_commit).performClick();
		d.findViewById(R.id.tv_orgName).performClick();
		// getNextStartedActivity returns null only if neither click started anything.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}
}
