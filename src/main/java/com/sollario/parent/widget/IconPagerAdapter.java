package com.sollario.parent.widget;

/**
 * index ranges from 0 to getCount() minus one. Each value is a drawable resource id.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    /**
     * Get icon nums
     */
    int getCount();
}
