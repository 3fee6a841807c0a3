/*
 * Shows the user's favourites in a grid. onCreate asks SettingApi.getSettingFav for the list and
 * shows a progress bar. The reply reaches mHandler as message 40001, which hides the bar and then
 * either fills the grid or shows the empty-data text. Message 2 sends the same request again, so
 * the grid refreshes through the same 40001 path. The adapter is built with this handler as well.
 */
package com.sollario.parent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.adapter.UserCollectAdapter;
import com.sollario.parent.api.SettingApi;
import com.sollario.parent.model.SettingCollectBean;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class UserCollectActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int MSG_SHOW_PHOTO = 1;

	private RelativeLayout relativeTitle;
	private Button btnBack;
	private TextView textTitle, tvNotData;
	private String loginMobile;
	private GridView userCollectGridview;
	private ProgressBar pro;
	private UserCollectAdapter userCollectAdapter;
	/**
	 * This list is replaced wholesale by each non-empty response.
	 */
	private List<SettingCollectBean.SettingCollectData> dataList = new ArrayList<SettingCollectBean.SettingCollectData>();
	private SollarioDialog pd;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 获取我的收藏 */
			case 40001:
				pro.setVisibility(View.GONE);
				SettingCollectBean tempBean = (SettingCollectBean) msg.obj;
				// The response is shown only when it is non-null with at least one item; a null
				// bean, null data or an empty list all lead to the empty-data view.
				if (tempBean != null && tempBean.data != null
						&& tempBean.data.size() >= 1) {
					tvNotData.setVisibility(View.GONE);
					dataList = tempBean.data;
					userCollectAdapter.setList(dataList);
					// The adapter is set again after setList so the grid rebinds to the new list.
					userCollectGridview.setAdapter(userCollectAdapter);
				} else {
					tvNotData.setVisibility(View.VISIBLE);
					// after deleting the last favourite its cell must go too
					userCollectGridview.setAdapter(null);
				}
				break;
			/** 重新加载我的收藏 */
			case 2:
				// The reload passes the same empty argument as the first request in onCreate.
				SettingApi.getSettingFav(UserCollectActivity.this, mHandler, "");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect);
		loginMobile = PreferenceUtils.getPrefString(
				UserCollectActivity.this, "real_account", "");
		pro = (ProgressBar) findViewById(R.id.progress_id);
		relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
		btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
		textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);
		textTitle.setText("我的收藏");
		userCollectGridview = (GridView) findViewById(R.id.user_collect_gridview);
		tvNotData = (TextView) findViewById(R.id.tv_not_data); // 展现没有数据view
		// A single adapter instance is built here and reused for every response.
		userCollectAdapter = new UserCollectAdapter(UserCollectActivity.this,
				mHandler);
		SettingApi.getSettingFav(UserCollectActivity.this, mHandler, "");
		pro.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			// The back button closes the screen.
			finish();
		}
	}
}
