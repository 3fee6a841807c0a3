package com.sollario.parent.widget.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollario.parent.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows can be swiped open. A row that holds a view with id swipe_front laid over
 * a view with id swipe_back opens when swiped left past half the back view's width, showing the
 * back view; swiping right closes it. Rows without these views only take taps. A tap on a closed
 * row goes to the listener's onClickFrontView, on an open row to onClickBackView.
 */
public class SwipeListView extends ListView {

	private static final int ANIMATION_TIME = 200;

	private BaseSwipeListViewListener mSwipeListViewListener;
	/**
	 * List positions of the open rows; cleared when the data changes.
	 */
	private final Set<Integer> mOpened = new HashSet<Integer>();
	private ListAdapter mAdapter;
	private int mTouchSlop;

	// state of the current gesture
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mFront;
	private View mBack;
	private boolean mSwiping;
	private boolean mScrolling;
	private float mStartTranslation;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mOpened.clear();
		}

		@Override
		public void onInvalidated() {
			mOpened.clear();
		}
	};

	public SwipeListView(Context context) {
		super(context);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSwipeListViewListener == null) {
					return;
				}
				if (mOpened.contains(position)) {
					mSwipeListViewListener.onClickBackView(position);
				} else {
					mSwipeListViewListener.onClickFrontView(position);
				}
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
		mSwipeListViewListener = swipeListViewListener;
	}

	/**
	 * Closes every open row.
	 */
	public void closeOpenedItems() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (mOpened.contains(first + i)) {
				View row = getChildAt(i);
				View front = row.findViewById(R.id.swipe_front);
				View back = row.findViewById(R.id.swipe_back);
				if (front != null && back != null) {
					animateTo(front, back, 0);
				}
			}
		}
		mOpened.clear();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter);
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mOpened.clear();
	}

	/**
	 * Rows are recycled, so after each layout every shown row is put in the state of its
	 * position.
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (mSwiping) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(R.id.swipe_front);
			View back = row.findViewById(R.id.swipe_back);
			if (front == null || back == null) {
				continue;
			}
			boolean open = mOpened.contains(first + i);
			front.animate().cancel();
			front.setTranslationX(open ? -back.getWidth() : 0);
			back.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Follows a horizontal drag on a swipeable row. Returns true while the gesture is a swipe,
	 * false when the list should handle it (taps, vertical scrolls). The same down event may come
	 * twice (intercept, then touch), so handling it twice must be harmless.
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mScrolling = false;
			mSwiping = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mFront = null;
			mBack = null;
			if (mDownPosition != INVALID_POSITION) {
				View row = getChildAt(mDownPosition - getFirstVisiblePosition());
				if (row != null) {
					mFront = row.findViewById(R.id.swipe_front);
					mBack = row.findViewById(R.id.swipe_back);
				}
			}
			// touching another row closes the open ones
			if (!mOpened.isEmpty() && !mOpened.contains(mDownPosition)) {
				closeOpenedItems();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mSwiping) {
				float translation = mStartTranslation + ev.getX() - mDownX;
				translation = Math.max(-mBack.getWidth(), Math.min(0, translation));
				mFront.setTranslationX(translation);
				return true;
			}
			if (mFront == null || mBack == null || mScrolling) {
				return false;
			}
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dy > mTouchSlop && dy >= dx) {
				mScrolling = true;
				return false;
			}
			if (dx > mTouchSlop && dx > dy) {
				mSwiping = true;
				mFront.animate().cancel();
				mStartTranslation = mFront.getTranslationX();
				mBack.setVisibility(View.VISIBLE);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// the list drops its press and tap for this gesture
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			boolean open;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				open = mFront.getTranslationX() < -mBack.getWidth() / 2f;
			} else {
				open = mOpened.contains(mDownPosition);
			}
			if (open) {
				mOpened.add(mDownPosition);
				animateTo(mFront, mBack, -mBack.getWidth());
			} else {
				mOpened.remove(mDownPosition);
				animateTo(mFront, mBack, 0);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Slides the front view to the target; at 0 the back view is hidden again, so it takes no
	 * touches while covered.
	 */
	private void animateTo(final View front, final View back, final float target) {
		front.animate().translationX(target).setDuration(ANIMATION_TIME)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (target == 0) {
							back.setVisibility(View.INVISIBLE);
						}
					}
				});
	}
}
