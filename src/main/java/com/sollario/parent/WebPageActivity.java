/*
 * Shows the page named by the "url" extra in a WebView under a title bar taken from the "title"
 * extra. The WebViewClient keeps link navigation inside the view and shows the progress bar from
 * page start to page finish. The hardware Back key walks the page history before leaving, while
 * the title-bar button always finishes.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A web page with a title bar: extras "title" and "url" (recharge records, online sign-up).
 * Links open in the same view; Back goes back in the page history first.
 */
public class WebPageActivity extends Activity implements View.OnClickListener {

	private Button btnBack;
	private TextView textTitle;
	private ProgressBar pro;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_page);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		textTitle = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		webView = (WebView) findViewById(R.id.web_view);

		String title = getIntent().getStringExtra("title");
		textTitle.setText(title == null ? "" : title);
		btnBack.setOnClickListener(this);

		// The payment pages need JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		// Without this client, links could open outside the activity.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the navigation in this view.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pro.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pro.setVisibility(View.GONE);
			}
		});
		String url = getIntent().getStringExtra("url");
		// With no url extra the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stepping back through history consumes the key; only at the first page does Back close
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy.
		webView.destroy();
		super.onDestroy();
	}
}
