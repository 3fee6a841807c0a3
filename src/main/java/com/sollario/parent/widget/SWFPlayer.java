/*
 * A LinearLayout that holds one WebView set up with JavaScript, plugins and file access, and loads
 * a given URL into it. setVideoPath loads the URL and attaches the WebView on the first call,
 * sized by the width and height fields, so setPlayerLayoutParams only affects the size when called
 * before that first load. stop, pause and resume all act on the same WebView, and pause and resume
 * do so through reflection. Load progress goes through a chrome client to an optional listener,
 * and load errors appear as a short toast.
 */
package com.sollario.parent.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Description：主要作用就是装载swf文件
 */
public class SWFPlayer extends LinearLayout{
	public static final String TAG = SWFPlayer.class.getSimpleName();
	private WebView mSWFWebView;
	/**
	 * These are the default sizes in pixels given to addView for the WebView, 1280 by 720 unless
	 * they are changed before the first setVideoPath.
	 */
	private int width = 1280;
	private int height = 720;

	public SWFPlayer(Context context) {
		super(context);
		init(context);
	}

	public SWFPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SWFPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化WebView
	 * 
	 * @param context
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		mSWFWebView = new WebView(context);
		mSWFWebView.getSettings().setJavaScriptEnabled(true);// 设置支持js
		mSWFWebView.getSettings().setPluginState(
				android.webkit.WebSettings.PluginState.ON);// 设置支持flash插件
		mSWFWebView.getSettings().setAllowFileAccess(true);// 设置可允许访问文件
		mSWFWebView.getSettings().setLoadWithOverviewMode(true);
		mSWFWebView.setWebChromeClient(new SWFWebChromeClient());
		mSWFWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(context, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 设置视频的url地址
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		// The URL is loaded before the view is attached. On later calls the WebView already has
		// this layout as its parent, so only the page changes and the size stays as it was first
		// set.
		mSWFWebView.loadUrl(path);
		// WebView只能被添加一次
		if (mSWFWebView.getParent() == null) {
			addView(mSWFWebView, width, height);
		}
	}

	public void stop() {
		// Loading a blank page replaces the current page and its content, while the WebView stays
		// attached.
		mSWFWebView.loadUrl("about:blank");
	}

	public void pause() {
		callHiddenWebViewMethod("onPause");
	}

	public void resume() {
		callHiddenWebViewMethod("onResume");
	}

	private void callHiddenWebViewMethod(String name) {
		if (mSWFWebView != null) {
			try {
				// getMethod finds a public, no-argument method by name, inherited ones included.
				// Any failure to find or invoke it is only logged, so pause and resume never pass
				// these checked exceptions on to the caller.
				Method method = WebView.class.getMethod(name);
				method.invoke(mSWFWebView);
			} catch (NoSuchMethodException e) {
				Log.e("No such method: " + name, e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.e("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	/**
	 * 检测手机是否安装有FlashPlayer
	 * 
	 * @param mContext
	 * @return
	 */
	private boolean check(Context mContext) {
		// Scans every installed package and returns true at the first one whose name matches the
		// flash player package. It returns false when none matches or when the list is empty.
		List<PackageInfo> packageInfos = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo packageInfo : packageInfos) {
			if ("com.adobe.flashplayer".equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 设置视屏显示的width和height
	 */
	public void setPlayerLayoutParams(int widthId,int heightId){
		// Only stores the values, so a WebView that has already been added keeps its old size.
		this.height = heightId;
		this.width = widthId;
	}
	
	class SWFWebChromeClient extends WebChromeClient{
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			Log.d(TAG, "Webview : Closed");
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			//加载进度变化时回调该接口
			if(mOnWebViewProgressListener != null){
				mOnWebViewProgressListener.onWebViewProgressListener(newProgress);
			}
		}
	}
	
	/**
	 * 加载WebView的监听器
	 */
	public interface OnWebViewProgressListener{
		public void onWebViewProgressListener(int progress);
	}

	public void setOnWebViewProgressListener(
			OnWebViewProgressListener mOnWebViewProgressListener) {
		this.mOnWebViewProgressListener = mOnWebViewProgressListener;
	}
	
	/**
	 * Null until it is set; the chrome client checks it before each progress callback.
	 */
	private OnWebViewProgressListener mOnWebViewProgressListener;

}
