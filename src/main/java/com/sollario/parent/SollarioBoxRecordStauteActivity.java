/*
 * Shows an order status screen built entirely from the launching intent's extras: the fee amount,
 * a shipping line made from address, name and mobile, the class name, and a payment status. The
 * payment status decides which follow-up hint is appended, and the title bar's back button closes
 * the screen.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SollarioBoxRecordStauteActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = SollarioBoxRecordStauteActivity.class
			.getSimpleName();

	/**
	 * These hold the intent extras; they stay null when there is no intent, and a missing extra is
	 * also null.
	 */
	private String record_count_price_str, record_count_message_str,
			record_pay_message_str, className;

	private TextView actionbar_title, record_count_price;
	private TextView record_count_message;
	private TextView record_pay_message;
	private TextView tv_className;
	private Button actionbar_back_btn;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sollario_box_record_staute);
		mContext = this;

		Intent intent = getIntent();
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);

		// 监听事件
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("订单状态");

		record_count_price = (TextView) findViewById(R.id.record_count_price);
		record_count_message = (TextView) findViewById(R.id.record_count_message);
		record_pay_message = (TextView) findViewById(R.id.record_pay_message);
		tv_className = (TextView) findViewById(R.id.tv_className);
		if (intent != null) {
			record_count_price_str = intent.getStringExtra("fee_amount");
			// Java string concatenation renders any missing part as the text null, so the line
			// always shows all three parts.
			record_count_message_str = intent.getStringExtra("ship_address")
					+ "  (" + intent.getStringExtra("ship_name") + ")  "
					+ intent.getStringExtra("ship_mobile");
			record_pay_message_str = intent.getStringExtra("pay_staute");
			className = intent.getStringExtra("className");
		}
		tv_className.setText(className);
		record_count_price.setText("￥  " + record_count_price_str);
		record_count_message.setText(record_count_message_str);
		// Calling equals on the literal keeps a null status from throwing. Both failure statuses
		// get a hint to pick a class again, and success points to the user's class list. Any other
		// value leaves the view's layout text unchanged.
		if ("支付失败".equals(record_pay_message_str)
				|| "取消支付".equals(record_pay_message_str)) {
			record_pay_message.setText(record_pay_message_str + "，请重新选择培训班报名。");
		} else if ("支付成功".equals(record_pay_message_str)) {
			record_pay_message.setText(record_pay_message_str + "，请前往“我的培训班”查看详情。");
		}

	}

	/*
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// 当点标题栏的返回 按钮的时候，结束当前界面
		if (v == actionbar_back_btn) {
			// Closing the screen returns to whatever activity launched it.
			finish();
		}
	}

}
