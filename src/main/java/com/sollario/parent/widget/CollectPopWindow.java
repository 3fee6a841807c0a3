/*
 * Shows a drop-down menu under the activity's btn_release view with share, favourite and
 * share-to-circle rows, and sends the chosen action for one resource to ClassDynamicApi. Callers
 * set resourceId, userId and isCircle first; showPopWindow reads isCircle only when it builds the
 * popup. showPopWindow toggles the menu: a showing popup is closed, otherwise a fresh view and
 * popup are built, so the row fields always point at the latest popup. Results return to mHandler,
 * which shows them as toasts.
 */
package com.sollario.parent.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sollario.parent.R;
import com.sollario.parent.api.ClassDynamicApi;
import com.sollario.parent.model.ResponeBase;

public class CollectPopWindow implements View.OnClickListener {
	
	private static final String TAG = CollectPopWindow.class.getSimpleName();
	
	/**
	 * When true, the next popup built hides the circle row and its divider line.
	 */
	private boolean isCircle;

	public void setCircle(boolean isCircle) {
		this.isCircle = isCircle;
	}

	private PopupWindow popWindow;
	
	private LinearLayout linearShare;// 分享
	private LinearLayout linearFav;// 收藏
	private LinearLayout linearCircle;
	private ImageView ivLine;
	private LayoutInflater inflater;// 声明一个填充器
	private Context mContext;
	private Activity mActivity;
	/**
	 * Stays 0 until set, in which case "0" is sent.
	 */
	private int resourceId;// 发送到服务端的id，收藏或分享的那条数据的id
	private String userId;

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Bound to the looper of the thread that creates this object. Two codes carry a ResponeBase
	 * whose message is toasted, a third shows the generic failure string, and any other code is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ResponeBase favBaese = (ResponeBase) msg.obj;
				if (favBaese != null) {
					Toast.makeText(mContext, favBaese.message, Toast.LENGTH_SHORT).show();
				}
				break;
			case 10039:
				ResponeBase shareBaese = (ResponeBase) msg.obj;
				if (shareBaese != null) {
					Toast.makeText(mContext, shareBaese.message, Toast.LENGTH_SHORT).show();
				}
				break;
			case 10034:
				Toast.makeText(mContext, R.string.fail_to_get_data,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public CollectPopWindow(Activity context) {
		this.mContext = context;
		this.mActivity = context;
	}

	public void showPopWindow() {

		// A second call while showing acts as a close, so one button can both open and close the
		// menu.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		} else {
			inflater = LayoutInflater.from(mActivity);// 初始化填充器
			View view = inflater.inflate(
					R.layout.collection_detail_menu_layout, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			linearShare = (LinearLayout) view
					.findViewById(R.id.share_or_collect_layout_left);
			linearFav = (LinearLayout) view
					.findViewById(R.id.share_or_collect_layout_right);
			linearCircle = (LinearLayout) view
					.findViewById(R.id.share_or_collect_layout_circle);
			ivLine = (ImageView) view.findViewById(R.id.share_or_collect_circle_line);
			linearShare.setOnClickListener(this);
			linearFav.setOnClickListener(this);
			linearCircle.setOnClickListener(this);
			if (isCircle) {
				linearCircle.setVisibility(View.GONE);
				ivLine.setVisibility(View.GONE);
			}
			// shown under the screen's menu button, which opens it
			popWindow.showAsDropDown(mActivity.findViewById(R.id.btn_release));
		}
	}

	public void closePopWindow() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Rows are matched by reference against the views of the latest popup.
		Log.d(TAG, "resourceId--" + resourceId);
		if (view == linearShare) {// 分享
			closePopWindow();
			ClassDynamicApi.shareCollectionMessage(
					mContext, mHandler,	String.valueOf(resourceId));
		} else if (view == linearFav) {// 收藏
			// Without a userId no favourite request is made, though the popup still closes.
			if (userId != null) {
				ClassDynamicApi.addCollectFromClassDynamics(mContext, mHandler, String.valueOf(resourceId),//objectId
						"10", userId);//收藏的类型
			}
			closePopWindow();
		} else if (view == linearCircle) {
			closePopWindow();
			ClassDynamicApi.shareToClzcircleCollectionMessage(
					mContext, mHandler,	String.valueOf(resourceId));
		}
	}
}
