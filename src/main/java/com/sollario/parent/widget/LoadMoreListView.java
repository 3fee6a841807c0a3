package com.sollario.parent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows when the user scrolls to the last row. It asks
 * once, then waits until onLoadMoreComplete is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Ends the current load, so the next scroll to the end asks again.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a user scroll asks for more; layout passes also report onScroll.
		if (mOnLoadMoreListener == null || mIsLoadingMore || mScrollState == SCROLL_STATE_IDLE) {
			return;
		}
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
