/*
 * Shows one news article, whose id arrives as the news_id int extra. onCreate calls
 * NewsApi.getNews, and the 10013 reply fills the title, date, first image, HTML body in the
 * WebView, and the favourite state. The title-bar button reveals a share/collect panel: its left
 * half passes the article name and first image to OnekeyShare, and its right half sends a collect
 * request. The collect reply (what 1) sets isFav and the like button's background. An options-menu
 * popup offers a second collect path through news_like_btn, and ShareSDK is started in onCreate
 * and stopped in onDestroy.
 */
package com.sollario.parent;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sollario.parent.api.ClassDynamicApi;
import com.sollario.parent.api.NewsApi;
import com.sollario.parent.model.NewsBean;
import com.sollario.parent.model.ResponeBase;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * MIMETYPE and ENCODING are passed to loadDataWithBaseURL when the article body is shown.
	 */
	final String MIMETYPE = "text/html";
	final String ENCODING = "utf-8";
	/**
	 * isFav is set from is_fav on load and after a successful collect; while it is true, both
	 * collect paths only show a toast.
	 */
	private boolean isFav = false;
	private RelativeLayout shareOrCollectLayout;
	private LinearLayout shareOrCollectLayoutL;
	private LinearLayout shareOrCollectLayoutR;
	private Button btnFinish;
	private LayoutInflater inflater;
	private PopupWindow popWindow;
	private TextView news_share_btn;
	private TextView news_like_btn;
	private TextView news_send_btn;
	private TextView title;
	private Button btnBack;
	private TextView news_detail_title;
	private TextView news_detail_time;
	private Context mContext;
	private ImageView newsDetailImg;
	private WebView contentView;
	private NewsBean mNewsBean;
	private ProgressBar pro;
	/**
	 * news_id is 0 when the intent carries no news_id extra.
	 */
	private int news_id;
	private Button btnNewsFav;
	private String userId;
	/**
	 * link_id stays null until the 10013 reply, so until then a tap on the panel's right half does
	 * nothing.
	 */
	private String link_id;

	@Override
	public void onClick(View v) {
		// Popup buttons act only while popWindow is showing, and they clear it so the next menu
		// tap builds a new one.
		if (v == news_share_btn) {
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
				Toast.makeText(this, "news_share_btn", Toast.LENGTH_LONG).show();
			}
		} else if (v == news_like_btn) {
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			    if (isFav) {
			    	Toast.makeText(mContext, "请不要重复收藏", Toast.LENGTH_LONG).show();
			    } else {
			    	// This path sends news_id from the intent, while the panel path sends link_id
			    	// from the reply; both use type "5" and userId.
			    	ClassDynamicApi.addCollectFromClassDynamics(this, mHandler, new StringBuilder(String.valueOf(news_id)).toString(),"5",userId);
			    }
			}
		} else if (v == news_send_btn) {
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
				Toast.makeText(this, "news_send_btn", Toast.LENGTH_LONG).show();
			}
		} else if (v == btnBack) {
			finish();
		} else if (v == btnFinish) {

			Log.e("sdfsfd", "sdfsdf");
			// The title-bar button only reveals the panel; the left half always hides it, and the
			// right half hides it once link_id is set.
			shareOrCollectLayout.setVisibility(View.VISIBLE);
		} else if (v == shareOrCollectLayoutL) {
			shareOrCollectLayout.setVisibility(View.GONE);
			OnekeyShare oks = new OnekeyShare();

			// The panel is already hidden at this point, so returning early for missing data
			// leaves it closed.
			if (mNewsBean == null || mNewsBean.data == null) {
				return;
			}
			if (mNewsBean.data.name != null) {
				oks.setText(mNewsBean.data.name);
			}

			// An image is attached only when the first list entry has a snapshot URL.
			if (mNewsBean.data.news_images_list != null
					&& mNewsBean.data.news_images_list.size() > 0
					&& mNewsBean.data.news_images_list.get(0).media_snapshot != null) {
				Log.e("you tu pian", "you tu pian");
				oks.setImageUrl(mNewsBean.data.news_images_list.get(0).media_snapshot);
			}

			if (mNewsBean.data.name != null) {
				oks.setTitle(mNewsBean.data.name);
			}
			oks.setSilent(false);
			oks.disableSSOWhenAuthorize();
			oks.show(mContext); // 唤起sdk集成
		} else if (v == shareOrCollectLayoutR) {

			if (isFav) {
				Toast.makeText(mContext, "请不要重复收藏", Toast.LENGTH_LONG).show();
			} else if (link_id != null) {
				shareOrCollectLayout.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				ClassDynamicApi.addCollectFromClassDynamics(mContext, mHandler,link_id,"5",userId);
			}
		}
	}

	/**
	 * Runs on the main thread, handling collect replies as what 1 and article replies as what
	 * 10013.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ResponeBase collect = (ResponeBase) msg.obj;
				pro.setVisibility(View.GONE);
				// A code of 0 counts as success; any other code shows the server's message, and a
				// null reply only hides the spinner.
				if (collect != null && collect.code == 0) {
					isFav = true;
					Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
					btnNewsFav.setBackgroundResource(R.drawable.class_btnlike_selected);
				} else if (collect != null) {
					Toast.makeText(mContext,collect.message, Toast.LENGTH_LONG).show();
				}

				break;
			case 10013:

				mNewsBean = (NewsBean) msg.obj;
				if (mNewsBean != null && mNewsBean.data != null) {
					contentView.getSettings().setDefaultTextEncodingName("utf-8");
					// With a null base URL, the content string is rendered as text/html in UTF-8.
					contentView.loadDataWithBaseURL(null,mNewsBean.data.content, MIMETYPE, ENCODING, null);
					if (mNewsBean.data.news_images_list != null
							&& mNewsBean.data.news_images_list.size() > 0) {
						mImageLoader.displayImage(mNewsBean.data.news_images_list.get(0).media_snapshot,newsDetailImg, options);
					}

					// Only an exact "Y" marks the article as favourited; any other value counts as
					// not favourited.
					isFav = mNewsBean.data.is_fav.equals("Y");
					userId = mNewsBean.data.create_by;
					// link_id is derived from the reply's id and becomes the target of the panel's
					// collect request.
					link_id = String.valueOf(mNewsBean.data.id);
					news_detail_title.setText(mNewsBean.data.name);
					news_detail_time.setText(mNewsBean.data.date);
					if (isFav) {
						btnNewsFav.setBackgroundResource(R.drawable.class_btnlike_selected);
					} else {
						btnNewsFav.setBackgroundResource(R.drawable.class_btnlike_normal);
					}
				}
				// The spinner is hidden for every 10013 reply, including a null one.
				pro.setVisibility(View.GONE);

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_news_detail);
		news_id = getIntent().getIntExtra("news_id", 0);
		contentView = (WebView) findViewById(R.id.news_content_view);
		news_detail_title = (TextView) findViewById(R.id.news_detail_title);
		news_detail_time = (TextView) findViewById(R.id.news_detail_time);
		newsDetailImg = (ImageView) findViewById(R.id.news_detail_img);
		title = (TextView) super.findViewById(R.id.text_title);
		btnBack = (Button) super.findViewById(R.id.btn_come_back);
		btnFinish = (Button) super.findViewById(R.id.btn_release);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		btnFinish.setVisibility(View.VISIBLE);
		// Passing 0 clears the background, and the menu icon is drawn instead as a right-hand
		// compound drawable.
		btnFinish.setBackgroundResource(0);
		btnFinish.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news_menu_share_collect_btn_selector, 0);
		btnBack.setOnClickListener(this);// 标题栏返回
		btnFinish.setOnClickListener(this);// 标题栏分享/收藏菜单
		title.setText("新闻中心");
		
		Log.d("news_id", new StringBuilder(String.valueOf(news_id)).toString());
		pro.setVisibility(View.VISIBLE);
		// The id is sent as a string, so a missing extra requests "0".
		NewsApi.getNews(mContext, mHandler,new StringBuilder(String.valueOf(news_id)).toString());

		shareOrCollectLayout = (RelativeLayout) findViewById(R.id.share_or_collect_layout);
		shareOrCollectLayoutL = (LinearLayout) findViewById(R.id.share_or_collect_layout_left);
		shareOrCollectLayoutR = (LinearLayout) findViewById(R.id.share_or_collect_layout_right);
		btnNewsFav = (Button) findViewById(R.id.btn_news_fav);

		shareOrCollectLayoutL.setOnClickListener(this);// 新闻中心分享
		shareOrCollectLayoutR.setOnClickListener(this);// 新闻中心收藏
	}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// The inflated menu supplies the news_share_btn item handled in onOptionsItemSelected.
	getMenuInflater().inflate(R.menu.menu_news_detail, menu);
	return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	// The popup is dismissed before finishing so it is not left attached to a closing window.
	case android.R.id.home:
		// 隐藏弹出菜单
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		}
		finish();
		break;
	// Each tap toggles the popup. Share and send are hidden, so only the like entry is visible,
	// although all three get listeners.
	case R.id.news_share_btn:
		// 弹出菜单已显示时隐藏，否则显示
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		} else {
			inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.news_detail_menu_layout, null);
			popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// Setting a background drawable is what lets setOutsideTouchable dismiss the popup on
			// outside touches on older platforms.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setOutsideTouchable(true);
			popWindow.showAsDropDown(findViewById(R.id.news_detail_line));
			news_share_btn = (TextView) view.findViewById(R.id.news_share_btn);
			news_like_btn = (TextView) view.findViewById(R.id.news_like_btn);
			news_send_btn = (TextView) view.findViewById(R.id.news_send_btn);
			news_share_btn.setVisibility(View.GONE);
			news_send_btn.setVisibility(View.GONE);
			news_share_btn.setOnClickListener(this);// 新闻中心分享
			news_like_btn.setOnClickListener(this);// 新闻中心收藏
			news_send_btn.setOnClickListener(this);// 新闻中心发送
		}
		break;
	}
	return super.onOptionsItemSelected(item);
}

	/**
	 * Wraps an HTML fragment in a full document with a UTF-8 content-type meta tag, logs it, and
	 * returns it.
	 */
	private String setWebView(String context) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>  <head> <meta http-equiv=");
		sb.append("\"");
		sb.append("Content-Type");
		sb.append("\"");
		sb.append(" content=");
		sb.append("\"");
		sb.append("text");
		sb.append("/");
		sb.append("xhtml;charset=utf-8");
		sb.append("\"");
		sb.append("/>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append(context);
		sb.append("</body>");
		sb.append("</html>");
		String news = sb.toString();
		Log.d("TAG", "news---" + news);
		return sb.toString();
	}

	    @Override  
	    protected void onDestroy() {
	            // The SDK is stopped before super.onDestroy, matching the initSDK call in
	            // onCreate.
	            ShareSDK.stopSDK(mContext);  
	            super.onDestroy();
	    }	
}
