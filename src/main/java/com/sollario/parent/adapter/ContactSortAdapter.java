/*
 * Feeds a flat, sorted contact list set through updateListView, with a SectionIndexer lookup
 * driven by each record's sortLetters. In checkbox mode, each row's tick is stored in groupUsers
 * under position + 1, mapped to the record id. In phone-invite mode, rows show the number and an
 * invite button. The button calls ContactApi.sendPhoneInvite and remembers the number, so that
 * later binds show that row as already invited and disabled.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.model.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序adpater
 */
public class ContactSortAdapter extends BaseAdapter implements SectionIndexer{
	
	private static final String TAG = ContactSortAdapter.class.getSimpleName();
    /**
     * Null until updateListView is called; getCount reports 0 while it is null.
     */
    private List<ContactBean.ContactData.ContactRecord> list = null;
    private Context mContext;
    private boolean isCheckUser; //是否显示群组用户复选框
    private boolean isPhoneInvite; //是否邀请用户
    private boolean isSendInvite; //是否已发送邀请
    private String currentPhone;
    /**
     * Numbers are only ever added, once per tap of an invite button, and never removed.
     */
    private List<String> currentInvitePhone = new ArrayList<String>();//存放邀请好友的电话号
    private Handler mHandler;
    /**
     * Keys are list position + 1 and values are record ids; e.g. ticking row 0 stores {1: id}.
     * Keys follow positions, not records, so they stay as they are when updateListView swaps the
     * list.
     */
    private Map<Integer, String> groupUsers = new HashMap<Integer, String>();
    
    public ContactSortAdapter(Context mContext, Handler handler) {
    	super();
        this.mContext = mContext;
        mHandler = handler;
        currentInvitePhone.clear();
    }
    
    /**
     * 修改listview
     * @param list
     */
    public void updateListView(List<ContactBean.ContactData.ContactRecord> list){
    	// The list is only stored; nothing here calls notifyDataSetChanged.
    	this.list = list;
    }
    
    public List<ContactBean.ContactData.ContactRecord> getList(){
    	return this.list;
    }
    
    public void setCheckUser(boolean isCheckUser){
		this.isCheckUser = isCheckUser;
	}
	
	public boolean getCheckUser(){
		return this.isCheckUser;
	}
	
	public Map<Integer, String> getGroupUsers(){
		return groupUsers;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the number of the last invite tapped, or null before any tap.
	 */
	public String getCurrentPhone(){
		return currentPhone;
	}
	
	public void setPhoneInvite(boolean isPhoneInvite){
		this.isPhoneInvite = isPhoneInvite;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contact_list_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.checkUser = (CheckBox) convertView.findViewById(R.id.check_group_user);
			viewHolder.btnPhoneInvite = (Button) convertView.findViewById(R.id.btn_phone_invite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTitle.setText(this.list.get(position).name);
		// The old listener is detached first, so setChecked on a recycled view does not fire the
		// previous position's listener and change groupUsers.
		viewHolder.checkUser.setOnCheckedChangeListener(null);
		// The checked state comes from groupUsers, not from the view, so a recycled checkbox shows
		// the right tick for this position.
		viewHolder.checkUser.setChecked(groupUsers.containsKey(position + 1));
		if (isCheckUser) {
			viewHolder.checkUser.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkUser.setVisibility(View.GONE);
		}
		if (isPhoneInvite) {
			viewHolder.tvTitle.setText(this.list.get(position).name + "  " + this.list.get(position).mobile_no);
			viewHolder.btnPhoneInvite.setVisibility(View.VISIBLE);
			// A shared field reset for every row, then set if this row's number is among the
			// invited ones.
			isSendInvite = false;
			for (int i = 0; i < currentInvitePhone.size(); i++) {
				if (currentInvitePhone.get(i).equals(this.list.get(position).mobile_no)) {
					isSendInvite = true;
					break;
				}
			}
			if (isSendInvite) {
				viewHolder.btnPhoneInvite.setText(R.string.contact_phone_invite2);
				viewHolder.btnPhoneInvite.setEnabled(false);
			} else {
				viewHolder.btnPhoneInvite.setText(R.string.contact_phone_invite);
				viewHolder.btnPhoneInvite.setEnabled(true);
			}
		} else {
			viewHolder.btnPhoneInvite.setVisibility(View.GONE);
		}
		viewHolder.checkUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The listener captures this bind's position, so a tick stores position + 1
					// with the id of the record at that position.
					groupUsers.put(position + 1, list.get(position).id);
				} else {
					if (groupUsers.containsKey(position + 1)) {
						groupUsers.remove(position + 1);
					}
				}
			}
		});
		viewHolder.btnPhoneInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is recorded after the request call whatever its outcome, and the
				// button changes only when the row is bound again.
				ContactApi.sendPhoneInvite(mContext, mHandler, list.get(position).mobile_no);
				currentPhone = list.get(position).mobile_no;
				currentInvitePhone.add(currentPhone);
			}
		});
		return convertView;
	}

	final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        CheckBox checkUser;
        Button btnPhoneInvite;
    }

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter as is, e.g. 65 for "A…"; unlike
		// getPositionForSection, it does not upper-case.
		return list.get(position).sortLetters.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose upper-cased first sort letter equals the
		// section code; for section 66, "b…" or "B…" matches, and it returns -1 when no row does.
		for (int i = 0; i < getCount(); i++) {
    		String sortStr = list.get(i).sortLetters;
    		char firstChar = sortStr.toUpperCase().charAt(0);
    		if (firstChar == section) {
				return i;
			}
    	}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	private String getAlpha(String str) {
        // Trims, then upper-cases the first character: " zoe" gives "Z" and "1x" gives "#"; a
        // blank string throws StringIndexOutOfBoundsException at substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }
}
