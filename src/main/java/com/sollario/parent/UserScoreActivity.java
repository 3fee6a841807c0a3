/*
 * An about screen that sets its title, wires the back button and shows the version name of the
 * app's own package. mHandler handles message 40002 by appending the box points and app points
 * from a SettingScoreBean to their label strings.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.model.SettingScoreBean;

public class UserScoreActivity extends Activity implements View.OnClickListener {
	private RelativeLayout relativeTitle;
	private Button btnBack;
	private TextView textTitle;
	private TextView unsiouthScore;
	private TextView userScore;
	private TextView version;
	int fontSize;
	int with;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_score);
		relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
		btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
		textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);
		unsiouthScore = (TextView) findViewById(R.id.text_sollario_score);
		userScore = (TextView) findViewById(R.id.text_user_score);

		version = (TextView) findViewById(R.id.text_version);
		textTitle.setText("关于");
		btnBack.setOnClickListener(this);
		// The version comes from parsing the app's own package file at its resource path. A null
		// result from that parse leaves the version view with its layout text.
		String packageName = getApplicationContext().getPackageResourcePath();
		PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
				packageName, 1);
		if (packageInfo != null) {
			version.setText(packageInfo.versionName);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取积分
			case 40002:
				SettingScoreBean scoreResult = (SettingScoreBean) msg.obj;
				// Both score lines are written only when the bean and its data are present;
				// otherwise the views keep their layout text.
				if (scoreResult != null && scoreResult.data != null) {
					unsiouthScore.setText(getResources().getString(
							R.string.unsiouth_score)
							+ scoreResult.data.boxPoint);
					userScore.setText(getResources()
							.getString(R.string.user_score)
							+ scoreResult.data.appPoint);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			// Finishing returns to the previous screen.
			finish();
		}
	}
}
