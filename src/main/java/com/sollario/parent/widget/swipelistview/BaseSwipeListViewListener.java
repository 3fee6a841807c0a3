package com.sollario.parent.widget.swipelistview;

/**
 * Listener for SwipeListView taps; every method does nothing, so subclasses override only what
 * they need. Positions are list positions, header views included.
 */
public class BaseSwipeListViewListener {

	/**
	 * A row was tapped while closed.
	 */
	public void onClickFrontView(int position) {
	}

	/**
	 * A row was tapped while swiped open.
	 */
	public void onClickBackView(int position) {
	}

	/**
	 * Rows were dismissed, highest position first. SwipeListView has no dismiss gesture, so it
	 * never calls this.
	 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
