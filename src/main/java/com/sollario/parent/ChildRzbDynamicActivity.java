/*
 * Shows a static screen titled 学习督管 whose only action is a back button that finishes it. Unlike
 * the other screens, it extends Activity directly and looks up the button by
 * R.id.actionbar_back_btn.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * (学习督管)
 *
 */
public class ChildRzbDynamicActivity extends Activity implements View.OnClickListener {
	
	private Button actionbar_back_btn;
	
	private TextView actionbar_title;
	
	private Context mContext;//上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_rzb);
		mContext = this;
		actionbar_back_btn = (Button) findViewById(R.id.actionbar_back_btn);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("学习督管");
	}

	@Override
	public void onClick(View v) {
		// No other view is registered with this listener, so only the back button reaches this
		// check.
		if (v == actionbar_back_btn) {
			finish();
		}
	}

	
}
