/*
 * Declares two setters that each take a view to use as the empty view, one of them marked
 * internal.
 */
package com.sollario.parent.widget.internal;

import android.view.View;

/*
 * Description：用于设置当Adapter的ItemCount为0时的方案,用于扩展列表功能
 */
public abstract interface EmptyViewMethodAccessor {
	public abstract void setEmptyViewInternal(View emptyView);

	public abstract void setEmptyView(View emptyView);
}
