/*
 * A GridView subclass that adds no behaviour of its own; its three constructors only pass the
 * context, attributes and default style through to GridView.
 */
package com.sollario.parent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * Description：继承自GridView
 */
public class PullRefreshGridView extends GridView {

	public PullRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRefreshGridView(Context context) {
		super(context);
	}	
	
	public PullRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	
}
