/*
 * Fills a static page once in onCreate from two stored preferences and the fixed about text.
 * Nothing refreshes it afterwards, so changed prefs show only when the page is next opened. The
 * back button is the only click handled.
 */
package com.sollario.parent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.parent.util.PreferenceUtils;

/**
 * "About" page of the student box (SollarioActivity): its name (pref box_name), its number
 * (pref tree_no) and what it is for.
 */
public class AboutStudentActivity extends Activity implements View.OnClickListener {

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_student);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		TextView textTitle = (TextView) findViewById(R.id.text_title);
		TextView textBoxName = (TextView) findViewById(R.id.text_box_name);
		TextView textTreeNo = (TextView) findViewById(R.id.text_tree_no);
		TextView textAbout = (TextView) findViewById(R.id.text_about);

		// Same fallback name as SollarioActivity, whose row opens this page.
		String boxName = PreferenceUtils.getPrefString(this, "box_name", "学生端");
		String treeNo = PreferenceUtils.getPrefString(this, "tree_no", "");
		textTitle.setText(getString(R.string.about_title) + boxName);
		textBoxName.setText(getString(R.string.about_box_name) + boxName);
		// An empty stored number hides the whole line instead of showing the bare label.
		if ("".equals(treeNo)) {
			textTreeNo.setVisibility(View.GONE);
		} else {
			textTreeNo.setText(getString(R.string.about_tree_no) + treeNo);
		}
		textAbout.setText(R.string.about_text);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}
}
