package com.sollario.parent.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollario.parent.AddChildrenActivity;
import com.sollario.parent.ChildrenInfoActivity;
import com.sollario.parent.ChildrenListActivity;
import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1 to J4: the children list, adding a child, editing its profile and switching to it. */
public class ChildrenTest extends AreaTest {

	/** Selects a spinner row once the cascade of reloads that sets it back has settled. */
	static void pick(Spinner spinner, int position) throws Exception {
		for (int i = 0; i < 10; i++) {
			spinner.setSelection(position);
			idle(700);
			if (spinner.getSelectedItemPosition() == position) return;
		}
		throw new AssertionError("the selection does not hold");
	}

	@Test
	public void addAChildEditItsBirthdayTwiceAndSwitchToIt() throws Exception {
		ActivityController<ChildrenListActivity> listScreen = Robolectric.buildActivity(ChildrenListActivity.class, new Intent()).setup();
		ChildrenListActivity list = listScreen.get();
		ListView rows = (ListView) list.findViewById(R.id.lv_children);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

		// J3: add a child through the cascade
		list.findViewById(R.id.btn_release).performClick();
		Intent add = started(list);
		AddChildrenActivity adder = (AddChildrenActivity) host.follow(add);
		Spinner county = (Spinner) adder.findViewById(R.id.sp_county), clz = (Spinner) adder.findViewById(R.id.sp_class);
		await(() -> county.getAdapter() != null && county.getAdapter().getCount() == 2);
		pick((Spinner) adder.findViewById(R.id.sp_province), 1); // 北京市: its one city has the one county 海淀区
		await(() -> "海淀区".equals(county.getSelectedItem()));
		pick((Spinner) adder.findViewById(R.id.sp_province), 0); // back to 广东省
		await(() -> county.getAdapter().getCount() == 2);
		county.setSelection(0); // 南山区, where the school is
		await(() -> clz.getAdapter() != null && clz.getAdapter().getCount() == 2);
		pick(clz, 1); // 一年级(2)班
		((EditText) adder.findViewById(R.id.edit_child_name)).setText("张小红");
		((RadioButton) adder.findViewById(R.id.rbtn_ma)).setChecked(true);
		adder.findViewById(R.id.btn_confirm).performClick();
		await(adder::isFinishing);
		awaitToast("添加成功");

		listScreen.pause().resume();
		await(() -> rows.getAdapter().getCount() == 3);
		ChildrenListBean.ChildrenInfo added = (ChildrenListBean.ChildrenInfo) rows.getAdapter().getItem(2);
		assertEquals("张小红", added.name);
		assertEquals("F", added.gender);
		assertEquals("一年级(2)班", added.clz_name);

		// J2: the birthday, twice, the second time reopened from the same row before the list reloads
		long[] stored = new long[2];
		for (int i = 0; i < 2; i++) {
			int year = 2018 - i, month = 4 + 6 * i, day = 20 - 17 * i;
			stored[i] = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(String.format("%d-%02d-%02d", year, month + 1, day)).getTime();
			clickInRow(rows, 2, R.id.btn_edit);
			ChildrenInfoActivity info = (ChildrenInfoActivity) host.follow(started(list));
			info.findViewById(R.id.relative_set_age).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(year, month, day);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(info::isFinishing);
			awaitToast("修改成功");
		}
		listScreen.pause().resume();
		await(() -> String.valueOf(stored[1]).equals(((ChildrenListBean.ChildrenInfo) rows.getAdapter().getItem(2)).birth_date));
		// the name on the screen's second page, then the class (J4, AddChildrenActivity in update mode)
		clickInRow(rows, 2, R.id.btn_edit);
		ChildrenInfoActivity edit = (ChildrenInfoActivity) host.follow(started(list));
		edit.findViewById(R.id.relative_children_name).performClick();
		((EditText) edit.findViewById(R.id.edit_student_no)).setText("张小红红");
		edit.findViewById(R.id.btn_release).performClick(); // kept, back to the first page
		edit.findViewById(R.id.relative_set_class).performClick();
		Intent school = started(edit);
		assertTrue(school.getBooleanExtra("isUpdate", false));
		AddChildrenActivity picker = (AddChildrenActivity) host.follow(school);
		Spinner county2 = (Spinner) picker.findViewById(R.id.sp_county), clz2 = (Spinner) picker.findViewById(R.id.sp_class);
		await(() -> county2.getAdapter() != null && county2.getAdapter().getCount() == 2);
		county2.setSelection(0);
		await(() -> clz2.getAdapter() != null && clz2.getAdapter().getCount() == 2);
		pick(clz2, 0); // 一年级(1)班
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("101", shadowOf(picker).getResultIntent().getStringExtra("clz_id"));
		shadowOf(edit).receiveResult(school, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("一年级(1)班", ((TextView) edit.findViewById(R.id.text_children_class_rescore)).getText().toString()); // grade + class
		await(edit::isFinishing);
		listScreen.pause().resume();
		await(() -> "一年级(1)班".equals(((ChildrenListBean.ChildrenInfo) rows.getAdapter().getItem(2)).clz_name));
		assertEquals("张小红红", ((ChildrenListBean.ChildrenInfo) rows.getAdapter().getItem(2)).name);

		// reopened once more, the screen shows the age from the stored birthday and the class as picked
		clickInRow(rows, 2, R.id.btn_edit);
		ChildrenInfoActivity info = (ChildrenInfoActivity) host.follow(started(list));
		assertTrue(((TextView) info.findViewById(R.id.text_children_age_rescore)).getText().length() > 0);
		assertEquals("一年级(1)班", ((TextView) info.findViewById(R.id.text_children_class_rescore)).getText().toString());
		// a name typed on the second page but left with Back is not sent by Finish on the first page
		info.findViewById(R.id.relative_children_name).performClick();
		((EditText) info.findViewById(R.id.edit_student_no)).setText("张不要");
		info.findViewById(R.id.btn_come_back).performClick();
		info.findViewById(R.id.btn_release).performClick();
		await(info::isFinishing);
		String reply = get(PARENT, "/api/app/parents/children/children_list.json");
		assertTrue(reply, reply.contains("\"name\":\"张小红红\""));

		// J1: switch to the new child
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent next = started(list);
		assertEquals(FragmentTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(added.id, RestClient.childrenId);
		assertEquals(added.id, PreferenceUtils.getPrefLong(list, "children", 0));
		SollarioApplication app = (SollarioApplication) list.getApplication();
		assertEquals(app.DBMap.get(String.valueOf(added.id)), app.operationDBHelper);
		// the new child's contacts (its class) reach its database
		await(() -> {
			android.database.Cursor c = app.operationDBHelper.contactUtil.query(new String[] { "id" }, null, null, null);
			int n = c == null ? 0 : c.getCount();
			if (c != null) c.close();
			return n > 0;
		});
	}
}
