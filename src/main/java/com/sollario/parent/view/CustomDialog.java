/*
 * Shows a list from a caller-supplied BaseAdapter in a dialog; tapping a row passes that adapter's
 * item to an ISpinnerSelectResult and dismisses. The four-argument constructor builds the content
 * and centers the window horizontally at once. The two-argument constructor sets no content,
 * adapter or callback.
 */
package com.sollario.parent.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sollario.parent.R;
import com.sollario.parent.util.ISpinnerSelectResult;

public class CustomDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private Context context;
	private BaseAdapter adapter;
	private ISpinnerSelectResult select;
	private String title;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context, int theme,
			BaseAdapter adapter, ISpinnerSelectResult select) {
		super(context, theme);
		this.context = context;
		this.adapter = adapter;
		this.select = select;
		init();
		layoutParams();
	}

	private void layoutParams() {
		// Changes only the gravity in the window's current attributes and writes them back.
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.CENTER_HORIZONTAL;// 水平居中
		win.setAttributes(params);
	}

	private void init() {
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// title is still unset when the constructor runs this; a later setTitle call shows the
		// real one.
		setTitle(title);
		setContentView(R.layout.dialog_layout);
		ListView lv = (ListView) findViewById(R.id.dialog_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The parent's adapter is the one passed to the constructor, so the item comes from caller
		// data.
		BaseAdapter ba = (BaseAdapter) parent.getAdapter(); // 获取BaseAdapter
		Object obj = (Object) ba.getItem(position); // 获取当前项的值
		select.selectResult(obj);
		dismiss();
	}

	public void setTitle(String title) {
		this.title = title;
		// Stores the text and also shows it at once, unlike the title set during init.
		super.setTitle(title);
	}

}
