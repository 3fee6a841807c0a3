/*
 * Shows a help-and-feedback screen with two states: a first page of entries, and an opinion-entry
 * pane reached by tapping the opinion row. The isFirst flag records which state is shown, and both
 * onClick and onKeyDown use it to decide whether back closes the activity or returns to the first
 * page through toFirstPage. onCreate starts a help/feedback fetch. mHandler receives that reply
 * and the reply to a submitted opinion, and updates the views. Other rows open a video by URI or
 * start an activity by a custom action string.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.HelpAndFedBackApi;
import com.sollario.parent.api.SollarioInfoApi;
import com.sollario.parent.model.HelpAndFedbackBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.FontUtil;

import java.util.List;

/**
 * 帮助和建议反馈界面
 */
public class HelpAndFedBackActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * relativeSendOpinion is the opinion pane. onClick, toFirstPage and the success reply keep it
	 * and linearFedBack opposite, so only one of them is visible at a time.
	 */
	private RelativeLayout relativeHelpOpinion, relativeSendOpinion,
			relativeWebHelp, relativeTitle, relativePhone;
	private TextView textTitle; // title
	private Button btnBack, btnRelease;// 返回\发布意见
	private EditText editOpinion;// 意见编辑
	private WebView webHelp;
	private LinearLayout linearFedBack;
	private RelativeLayout relativeHelp;// 查看帮助发放视频
	private final static String TAG = HelpAndFedBackActivity.class
			.getSimpleName();
	private int fontSize;
	/**
	 * Filled from the fetched records by sep_id 1, 2 and 4 respectively; they stay null until that
	 * reply is handled.
	 */
	private String phone, jid, helpUrl;

	private final static String MEDIA_URL = "http://media.example/help/rzb_help.mp4";
	/** 进度 */
	private ProgressBar pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_fed_back);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// Scales the base size 18 by the display width through FontUtil.
		fontSize = FontUtil.fontSize(mDisplay.getWidth(), 18);

		linearFedBack = (LinearLayout) findViewById(R.id.linear_help_and_fed_back);
		// web frame
		relativeWebHelp = (RelativeLayout) findViewById(R.id.relative_webview);
		relativeHelp = (RelativeLayout) findViewById(R.id.main_help);
		relativeHelpOpinion = (RelativeLayout) findViewById(R.id.relative_help_opinion_icon);
		relativeSendOpinion = (RelativeLayout) findViewById(R.id.relative_send_opinion);
		relativePhone = (RelativeLayout) findViewById(R.id.relative_help_phone_icon);
		// 标题
		relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
		// The title bar is an included layout, so its buttons are looked up inside relativeTitle.
		btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
		textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);
		btnRelease = (Button) relativeTitle.findViewById(R.id.btn_release);
		// 意见反馈
		editOpinion = (EditText) findViewById(R.id.edit_opinion);
		// 帮助信息
		webHelp = (WebView) findViewById(R.id.web_help);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		// 设置标题
		textTitle.setText(getResources().getString(R.string.help_and_fed_back));
		// The release button stays hidden on the first page and is shown only in the opinion pane.
		btnRelease.setVisibility(View.GONE);
		// 设置监听
		relativeHelpOpinion.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		relativeHelp.setOnClickListener(this);
		relativePhone.setOnClickListener(this);
		// The spinner stays visible until the 40004 case of mHandler hides it.
		pro.setVisibility(View.VISIBLE);
		// 获取 帮助和反馈数据
		HelpAndFedBackApi.getHelpAndFedBack(HelpAndFedBackActivity.this,
				mHandler);
	}

	@Override
	public void onClick(View v) {
		// Switches to the opinion pane: hides the list, clears old text, focuses the field and
		// asks the input method to show the keyboard. Setting isFirst false makes back return to
		// the first page instead of finishing.
		if (v == relativeHelpOpinion) {
			linearFedBack.setVisibility(View.GONE);
			relativeWebHelp.setVisibility(View.GONE);
			relativeSendOpinion.setVisibility(View.VISIBLE);
			textTitle.setText(getResources().getString(R.string.help_opinion));
			btnRelease.setVisibility(View.VISIBLE);
			// Clearing the background leaves only the right-hand send drawable visible on the
			// button.
			btnRelease.setBackgroundResource(0);
			btnRelease.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.class_btnsend_selector, 0);
			editOpinion.setText("");
			editOpinion.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editOpinion, 0);
			isFirst = false;
		} else if (v == btnBack) {
			// On the first page back closes the activity; in the opinion pane it returns to the
			// first page.
			if (isFirst) {
				finish();
			} else {
				toFirstPage();
			}
		} else if (v == btnRelease) {
			// 提交意见反馈
			if (editOpinion.getText().toString().trim().equals("")) {
				Toast.makeText(HelpAndFedBackActivity.this,
						"意见反馈不能为空", Toast.LENGTH_LONG).show();
			} else {
				SollarioInfoApi.setSuggest(HelpAndFedBackActivity.this,
						mHandler, editOpinion.getText()
								.toString());
			}
		} else if (v == relativeHelp) {
			Intent mIntent = new Intent();
			// 设置intent的data和Type属性。
			mIntent.setDataAndType(Uri.parse(MEDIA_URL), "video/*");
			// 跳转
			startActivity(mIntent);
		} else if (v == relativePhone) {
			// Started by action string alone, so it depends on an activity declaring that action
			// in an intent filter.
			Intent intent = new Intent("com.sollario.parent.action.intent.PROXYUSERS");
			startActivity(intent);
		}
	}

	/**
	 * Hides the keyboard while editOpinion still holds a window token, then restores the
	 * first-page views and title.
	 */
	private void toFirstPage() {
		isFirst = true;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editOpinion.getWindowToken(), 0);
		linearFedBack.setVisibility(View.VISIBLE);
		relativeSendOpinion.setVisibility(View.GONE);
		relativeWebHelp.setVisibility(View.GONE);
		btnRelease.setVisibility(View.GONE);
		editOpinion.setText("");
		textTitle.setText(getResources().getString(R.string.help_and_fed_back));
	}

	/**
	 * True while the first page is shown; read by onClick and onKeyDown and written by every path
	 * that changes pane.
	 */
	private boolean isFirst = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning before super.onKeyDown keeps the default back handling from running, so
			// back only leaves the opinion pane.
			if (!isFirst) {
				toFirstPage();
				return false;
			}
			break;
		default:
			break;
		}
		flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on that
	 * thread and can touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				// Code 0 resets to the first page like toFirstPage but does not clear the text or
				// hide the keyboard; any other code only shows a failure toast.
				ResponeBase responeBase = (ResponeBase) msg.obj;
				if (responeBase.code == 0) {
					isFirst = true;
					linearFedBack.setVisibility(View.VISIBLE);
					relativeSendOpinion.setVisibility(View.GONE);
					relativeWebHelp.setVisibility(View.GONE);
					btnRelease.setVisibility(View.GONE);
					textTitle.setText(getResources().getString(
							R.string.help_and_fed_back));
					Toast.makeText(HelpAndFedBackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HelpAndFedBackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 40004:
				// The spinner is hidden whatever the payload. The nested checks then skip a null
				// bean, null data, or a null or empty record list.
				pro.setVisibility(View.GONE);
				HelpAndFedbackBean bean = (HelpAndFedbackBean) msg.obj;
				if (bean != null) {
					if (bean.data != null) {
						if (bean.data.records != null
								&& bean.data.records.size() > 0) {
							List<HelpAndFedbackBean.HelpAndFedbackData.HelpAndFedbackRecord> records = bean.data.records;
							for (int i = 0; i < records.size(); i++) {
								// A later record with the same sep_id overwrites an earlier one;
								// sep_id 3 and any other value change nothing.
								if (records.get(i).sep_id == 1) {
									phone = records.get(i).name;
								} else if (records.get(i).sep_id == 2) {
									jid = records.get(i).name;
								} else if (records.get(i).sep_id == 3) {
								} else if (records.get(i).sep_id == 4) {
									helpUrl = records.get(i).name;
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
