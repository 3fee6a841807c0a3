/*
 * Lists a user's collected items, which are either news entries (obj_type 5) or posts by another
 * user whose avatar is loaded from an XMPP vCard. A long press stores the row's position in
 * curPosition and rebinds every row, so only that row shows its delete button; the button calls
 * ClassDynamicApi with the item id and the constructor's Handler. A plain click starts a detail
 * screen by intent action chosen from obj_type, passing obj_id and the login name. name and
 * curPosition are shared by getView and the listeners it installs.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.api.ClassDynamicApi;
import com.sollario.parent.model.SettingCollectBean;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.List;

public class UserCollectAdapter extends BaseAdapter {
	private Context mContext;
	private List<SettingCollectBean.SettingCollectData> list;
	private Handler mHandler;
	/**
	 * Position of the row whose delete button is visible; -1 means none. setList does not reset
	 * it, so a new list shows the button at the same index.
	 */
	private int curPosition = -1;
	private ImageCache imageCache = ImageCache.getInstance();
	/**
	 * Scratch value shared by every binding and click handler; it only holds the name computed
	 * last.
	 */
	private String name;

	public void setList(List<SettingCollectBean.SettingCollectData> list) {
		this.list = list;
	}

	public UserCollectAdapter(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.class_dynamic_item, null);
			holder.usersHeaderImg = (ImageView) convertView
					.findViewById(R.id.parents_header_img);
			holder.usersName = (TextView) convertView
					.findViewById(R.id.parents_name);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.parents_dynamic_text);
			holder.linearBtn = (LinearLayout) convertView
					.findViewById(R.id.dynamic_btn_layout);
			holder.relativeDelete = (RelativeLayout) convertView
					.findViewById(R.id.linear_parents);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btn_parents_delete);
			// The button layout is hidden once at inflation and nothing here shows it again.
			holder.linearBtn.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String jid = list.get(position).user_login_name;
		final String intentJid = jid;
		final SettingCollectBean.SettingCollectData collectData = list.get(position);
		// The default avatar is set first so a recycled row does not keep the previous user's
		// bitmap while a vCard load runs.
		holder.usersHeaderImg.setImageResource(R.drawable.ic_avatar);
		if (collectData.obj_type == 5) {
			holder.usersHeaderImg.setImageResource(R.drawable.new_avatar);
			holder.usersName.setText(collectData.name);
		} else {
			if (jid != null) {
				// The resource part after "/" is dropped, e.g. "a@host/phone" becomes "a@host", so
				// the cache key and vCard lookup use the bare jid.
				if (jid.contains("/")) {
					jid = jid.split("/")[0];
				}
				// A cache hit shows the bitmap at once; a miss starts a VCardTask that loads into
				// this holder's ImageView.
				Bitmap bitmap = imageCache.getBitmapFromMemCache(jid);
				if (bitmap != null) {
					holder.usersHeaderImg.setImageBitmap(bitmap);
				} else {
					new VCardTask(mContext, jid, holder.usersHeaderImg)
							.execute(XMPPHelper.splitJidAndServer(jid));
				}
			}
			name = collectData.full_name;
			// For role_type 4 the gender code picks a suffix: "M" appends the word for father, "F"
			// the word for mother, any other value or null leaves the full name alone.
			if (collectData.role_type == 4) {
				if (collectData.gender_type != null
						&& collectData.gender_type.equals("M")) {
					name = name + "爸爸";
				} else if (collectData.gender_type != null
						&& collectData.gender_type.equals("F")) {
					name = name + "妈妈";
				}
			}
			holder.usersName.setText(name);
		}
		holder.descriptionText.setText(collectData.content);
		// Visibility is decided again on every bind, so after a long press the rebind hides the
		// button on all other rows.
		if (curPosition == position) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClassDynamicApi.deleteCollectFromClassDynamics(
							mContext, mHandler, collectData.id+"");
				}
			});
		} else {
			holder.btnDelete.setVisibility(View.GONE);
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// position and collectData are the values captured when this row was last bound.
				curPosition = position;
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClassDynamicApi.deleteCollectFromClassDynamics(
								mContext, mHandler, collectData.id+"");
					}

				});
				// Rebinding all rows hides the previous row's button. Returning true consumes the
				// event, so releasing does not fire the click listener.
				notifyDataSetChanged();
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent=null;
				if(collectData.obj_type==5){
					mIntent = new Intent(
							"com.sollario.parent.action.intent.NEWSDETAIL");
				}else{
					mIntent = new Intent(
							"com.sollario.parent.action.intent.FAVDETAIL");
					// The title passed to the detail screen uses the possessive forms "的爸爸"/"的妈妈",
					// unlike the list text; news entries get no use_name extra.
					name = collectData.full_name;
					if (collectData.role_type == 4) {
						if (collectData.gender_type != null
								&& collectData.gender_type.equals("M")) {
							name = name + "的爸爸";
						} else if (collectData.gender_type != null
								&& collectData.gender_type.equals("F")) {
							name = name + "的妈妈";
						}
					}
					mIntent.putExtra(
							"use_name",name);
				}
				if (mIntent != null) {
					mIntent.putExtra("news_id", collectData.obj_id);
					// intentJid is the login name as stored, still holding any "/" resource part.
					mIntent.putExtra("jid", intentJid);
					mContext.startActivity(mIntent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views; relativeDelete is looked up but not used by getView.
	 */
	class ViewHolder {
		ImageView usersHeaderImg;
		TextView descriptionText;
		TextView usersName;
		LinearLayout linearBtn;
		RelativeLayout relativeDelete;
		Button btnDelete;
	}
}
