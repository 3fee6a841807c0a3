package com.sollario.parent.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that the View has to implement for being a Loading Layout.
 * 
 */
public interface ILoadingLayout {

	/**
	 * The label setters take CharSequence, so styled text can be passed as well as plain strings.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Typeface for all of the Text Views in this Layout
	 * 
	 * @param tf - Typeface to set
	 */
	void setTextTypeface(Typeface tf);

}
