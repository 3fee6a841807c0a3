package com.sollario.parent.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an adapter and scales each row in, from scaleFrom to full size, the first time its
 * position is shown. Data and observers are those of the wrapped adapter, so
 * notifyDataSetChanged on it refreshes the list.
 */
public class ScaleInAnimationAdapter extends BaseAdapter {

	private static final long ANIMATION_DURATION = 300;

	private final BaseAdapter mDecoratedAdapter;
	private final float mScaleFrom;
	private ListView mListView;
	/**
	 * Highest position animated so far; a row at this position or before it shows at once.
	 */
	private int mLastAnimatedPosition = -1;
	/**
	 * Running animations by row view.
	 */
	private final Map<View, Animator> mAnimators = new HashMap<View, Animator>();

	public ScaleInAnimationAdapter(BaseAdapter baseAdapter, float scaleFrom) {
		mDecoratedAdapter = baseAdapter;
		mScaleFrom = scaleFrom;
	}

	/**
	 * The list the rows are shown in; rows are animated only once it is set.
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mDecoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedAdapter.isEnabled(position);
	}

	@Override
	public boolean isEmpty() {
		return mDecoratedAdapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDecoratedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecoratedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		mDecoratedAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mDecoratedAdapter.notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mDecoratedAdapter.getView(position, convertView, parent);
		// a recycled row may still be scaling in for its old position
		Animator running = mAnimators.remove(view);
		if (running != null) {
			running.cancel();
		}
		view.setScaleX(1f);
		view.setScaleY(1f);
		if (mListView != null && position > mLastAnimatedPosition) {
			mLastAnimatedPosition = position;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", mScaleFrom, 1f),
					ObjectAnimator.ofFloat(view, "scaleY", mScaleFrom, 1f));
			set.setDuration(ANIMATION_DURATION);
			set.start();
			mAnimators.put(view, set);
		}
		return view;
	}
}
