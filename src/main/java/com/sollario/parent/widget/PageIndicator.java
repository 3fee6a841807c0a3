package com.sollario.parent.widget;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    /**
     * Because the indicator is itself an OnPageChangeListener, it can follow the bound pager's
     * page changes.
     */
    public void setViewPager(ViewPager view);
    
    /**
     * initialPosition is a page index of the pager's adapter.
     */
    public void setViewPager(ViewPager view, int initialPosition);
    
    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * 
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (i.e., initial position).</p>
     */
    public void setCurrentItem(int item);

}
