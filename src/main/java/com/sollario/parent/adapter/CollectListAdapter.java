package com.sollario.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.util.PreferenceUtils;

/**
 * The seven cells of the "Mine" grid, each an icon and a label. The order is the one
 * SetupFragment.onItemClick dispatches on: circle, favourites, children, box, training classes,
 * settings, help.
 */
public class CollectListAdapter extends BaseAdapter {

	private static final int[] ICONS = {
			android.R.drawable.ic_menu_gallery,
			android.R.drawable.btn_star_big_on,
			android.R.drawable.ic_menu_myplaces,
			android.R.drawable.ic_menu_manage,
			android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_preferences,
			android.R.drawable.ic_menu_help };

	/**
	 * Labels; 0 marks the box cell, whose label is the box name.
	 */
	private static final int[] LABELS = {
			R.string.collect_list_circle,
			R.string.collect_list_favourites,
			R.string.collect_list_children,
			0,
			R.string.collect_list_orders,
			R.string.collect_list_settings,
			R.string.collect_list_help };

	private Context mContext;

	public CollectListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.collect_item_icon);
			holder.label = (TextView) convertView.findViewById(R.id.collect_item_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(ICONS[position]);
		holder.label.setText(getLabel(position));
		return convertView;
	}

	/**
	 * The box cell shows the box name, as the box screen's title does.
	 */
	private String getLabel(int position) {
		if (LABELS[position] == 0) {
			return PreferenceUtils.getPrefString(mContext, "box_name",
					mContext.getString(R.string.collect_list_box));
		}
		return mContext.getString(LABELS[position]);
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
