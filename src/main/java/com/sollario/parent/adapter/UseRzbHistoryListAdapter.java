/*
 * Shows usage-history entries as rows, each with a time of day and a media name. setList replaces
 * the backing list without notifying, and getView reuses inflated rows through a ViewHolder stored
 * as the view tag.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.model.AboutUseTimeBean;
import com.sollario.parent.util.TimeUtils;

import java.util.List;

public class UseRzbHistoryListAdapter extends BaseAdapter{
	private List<AboutUseTimeBean.AboutUseTimeData.AboutUseTimeRecord.AboutUseTimeHistory> list;
	private Context mContext;
	
	public UseRzbHistoryListAdapter(Context mContext){
		this.mContext=mContext;
	}
	
	public void setList(List<AboutUseTimeBean.AboutUseTimeData.AboutUseTimeRecord.AboutUseTimeHistory> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			// Inflating with a null root skips the parent's layout params for the item layout.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.use_rzb_history_list_item, null);
			holder=new ViewHolder();
			holder.textTime=(TextView)convertView.findViewById(R.id.text_history_time);
			holder.textInfo=(TextView)convertView.findViewById(R.id.text_history_info);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Only hour and minute are shown, so entries from different days at the same time look
		// alike.
		holder.textTime.setText(TimeUtils.getDateFromLong("HH:mm",list.get(position).createDate));
		// Writing an empty string for a null name clears text left by the row this recycled view
		// showed before.
		if(list.get(position).mediaName!=null){
			holder.textInfo.setText(list.get(position).mediaName);
		}else{
			holder.textInfo.setText("");
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView textTime;
		private TextView textInfo;
	}
}
