package com.sollario.parent.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of list adapters over a plain list: rows, items and ids come from the list; subclasses
 * supply getView.
 */
public abstract class AdapterList extends BaseAdapter {

	protected Context mContext;
	protected List<?> mList;

	public AdapterList(Context context, List<?> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
