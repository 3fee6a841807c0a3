/*
 * Runs a contact search screen: the search box sits in a custom action bar, and every edit queries
 * the local contact table for nick names containing the typed text. The matches fill an inner
 * adapter, and the finish view, the empty label and the list are shown or hidden to match. Tapping
 * a row opens ChatActivity for an address built from the row's role, then closes this screen.
 * Tapping the empty label or the list footer passes the typed text to a phone-contact search
 * activity. Each row shows a cached avatar or starts a VCardTask to load one.
 */
package com.sollario.parent;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSearchActivity extends Activity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String tag = ContactSearchActivity.class.getSimpleName();
	/**
	 * Of these columns, query() copies only jid, name, nick_name, gender and user_role into each
	 * row map.
	 */
	private static final String[] PROJECTION = new String[] { "jid", "self_jid",
		"name", "nick_name",
		"gender", "user_role", "date",
		"valid" };
	private ContentResolver contentResolver;
	private EditText searchView;
	private Button cancel;
	private View finishView;
	private View actionBarView;

	private ListView contactQuery;
	private TextView emptyView;
	private TextView serachPhoneContact;
	private ContactQueryAdapter contactQueryAdapter;
	/**
	 * query() clears and refills this one list on each call and returns it, so after any non-empty
	 * search the adapter holds this same object, and the next query empties it in place.
	 */
	private List<HashMap<String, Object>> queryContact = new ArrayList<HashMap<String, Object>>();
	private ImageCache imageCache = ImageCache.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.ab_contact_search);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBarView = actionBar.getCustomView();
		actionBarView.requestFocus();
		searchView = (EditText) actionBarView.findViewById(R.id.search);
		searchView.addTextChangedListener(this);
		cancel = (Button) actionBarView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		// contact query hit
		contactQuery = (ListView) findViewById(R.id.contact_query_hit);
		contactQuery.setOnItemClickListener(this);
		emptyView = (TextView) findViewById(R.id.empty);
		emptyView.setOnClickListener(this);
		finishView = (View) findViewById(R.id.finish);
		finishView.setOnClickListener(this);
		// The footer is inflated with no parent and added before setAdapter, since ListView on
		// older platform levels refuses a footer added after its adapter is set.
		View footView = LayoutInflater.from(this).inflate(R.layout.adapter_search_foot_view, null);
		serachPhoneContact = (TextView) footView.findViewById(R.id.search_in_phone);
		serachPhoneContact.setOnClickListener(this);
		contactQuery.addFooterView(footView);

		contactQueryAdapter = new ContactQueryAdapter(this);
		contactQuery.setAdapter(contactQueryAdapter);

		contentResolver = this.getContentResolver();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// The cancel button and the finish view both just close the screen.
		if (v == cancel || v == finishView) {
			finish();
		} else if (v == emptyView || v == serachPhoneContact) {
			String text = searchView.getText().toString();
			Log.d(tag, "text filter:" + text);
			Intent intentInvite = new Intent("com.sollario.parent.action.intent.CONTACT_PHONE");
			intentInvite.putExtra("text_filter", text);
			startActivity(intentInvite);

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's list directly, since the list has no header rows.
		List<HashMap<String, Object>> queryContact = contactQueryAdapter.getQueryContact();
		String loginName = (String) queryContact.get(position).get("login_name");
		String jid = (String) queryContact.get(position).get("jid");
		String realJid;
		if ((Integer) queryContact.get(position).get("user_roll") == 2) {
			realJid = loginName + "@" + "chat.example";
		} else {
			realJid = jid + "@" + "chat.example";
		}
		Uri userNameUri = Uri.parse(realJid);
		Intent toChatIntent = new Intent(this, ChatActivity.class);
		toChatIntent.setData(userNameUri);
		toChatIntent.putExtra("JID", XMPPHelper.splitJidAndServer(jid));
		startActivity(toChatIntent);
		// Finishing here means Back from the chat skips this search screen.
		finish();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(tag, "onTextChanged s:" + s.toString());
		Log.d(tag, "onTextChanged count:" + count);

	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.d(tag, "afterTextChanged Editable s:" + s.toString());
		String text = s.toString();
		// Setting the adapter list to null makes getCount return 0, so no stale rows stay behind
		// the hidden list.
		if (TextUtils.isEmpty(text)) {
			finishView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			contactQuery.setVisibility(View.GONE);
			contactQueryAdapter.setQueryContact(null);

		} else {
			finishView.setVisibility(View.GONE);
			// The list stays visible even with zero matches, so the phone-search footer can still
			// be reached below the empty label.
			List<HashMap<String, Object>> contacts = query(text);
			if (contacts.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			contactQueryAdapter.setQueryContact(contacts);
			contactQuery.setVisibility(View.VISIBLE);

		}
		// This runs in both branches, so the list redraws whether it was cleared or refilled.
		contactQueryAdapter.notifyDataSetChanged();
	}

	private List<HashMap<String, Object>> query(String queryText) {
		queryContact.clear();
		// escape single quotes so the search text stays inside the SQL literal
		String selection = "nick_name like '%" + queryText.replace("'", "''") + "%'";
		// The query goes through the application-wide database helper with no selection arguments
		// or sort order.
		Cursor cursor = ((SollarioApplication) getApplication()).operationDBHelper.contactUtil
				.query(PROJECTION, selection, null, null);
		if (cursor != null) {
			// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop adds
			// nothing and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("jid", cursor.getString(cursor.getColumnIndex("jid")));
				map.put("nick_name", cursor.getString(cursor.getColumnIndex("nick_name")));
				map.put("gender", cursor.getString(cursor.getColumnIndex("gender")));
				// The role is stored under the key user_roll and the name column under login_name.
				// onItemClick and getView read these exact keys.
				map.put("user_roll", cursor.getInt(cursor.getColumnIndex("user_role")));
				map.put("login_name", cursor.getString(cursor.getColumnIndex("name")));

				queryContact.add(map);
				cursor.moveToNext();
			}
			// The cursor is closed only after every row has been copied into maps, so the returned
			// list does not depend on it.
			cursor.close();
		}
		return queryContact;
	}

	/**
	 * Shows the list it was last given. A null list means zero rows, and getItem then returns
	 * null.
	 */
	private class ContactQueryAdapter extends BaseAdapter {
		private Context context;
		private List<HashMap<String, Object>> queryContact;
		private VCardTask vCardTask;
		/**
		 * These two fields are overwritten on each getView call and hold only the latest row's
		 * bitmap and task.
		 */
		private Bitmap bitmap;

		public ContactQueryAdapter(Context context) {
			super();
			this.context = context;
		}

		public List<HashMap<String, Object>> getQueryContact() {
			return this.queryContact;
		}

		public void setQueryContact(List<HashMap<String, Object>> queryContact) {
			this.queryContact = queryContact;
		}

		@Override
		public int getCount() {
			return queryContact == null ? 0 : queryContact.size();
		}

		@Override
		public Object getItem(int position) {
			return queryContact == null ? null : queryContact.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so it changes whenever the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// 如果convertView为null，此时应该新加载一个view，因此这里加载好后还应该做一些view和viewHolder之间的绑定
			if (convertView == null) {
				// The row is inflated without a parent, and its ViewHolder is stored as the view's
				// tag for reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_expandable_children_item, null);
				vh = new ViewHolder();
				vh.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				vh.nickName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(vh);
			} else { // 直接拿viewHolder
				vh = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			if (queryContact != null) {

				String name = (String) queryContact.get(position).get("nick_name");
				String loginName = (String) queryContact.get(position).get("login_name");
				String gender = (String) queryContact.get(position).get("gender");
				String jid = (String) queryContact.get(position).get("jid");
				int userRoll = (Integer) queryContact.get(position).get("user_roll");

				String realJid;
				if (userRoll == 2) {
					realJid = loginName + "@" + "chat.example";
				} else {
					realJid = jid + "@" + "chat.example";
				}
				// A cached avatar is shown at once; otherwise the default image is set and a
				// VCardTask loads the avatar, whose callback writes into the holder captured here
				// only while the row still shows the same contact.
				vh.avatar.setTag(realJid);
				// The memory cache is looked up by the split form of the same address that the
				// avatar tag carries.
				bitmap = imageCache.getBitmapFromMemCache(XMPPHelper.splitJidAndServer(realJid));
				if (bitmap != null) {

					vh.avatar.setImageBitmap(bitmap);
				} else {
					vh.avatar.setImageResource(R.drawable.ic_contact_user_avatar);
					vCardTask = new VCardTask(ContactSearchActivity.this, realJid);
					vCardTask.execute(jid);
					// Final copies let the callback reach the holder and the address this row had
					// when the task began, even if the row is recycled before the task finishes.
					final ViewHolder holder = vh;
					final String boundJid = realJid;
					vCardTask.setVCardCallback(new VCardTask.VCardCallback() {

						@Override
						public void onFinish(Bitmap bitmap) {
							if (boundJid.equals(holder.avatar.getTag())) {
								holder.avatar.setImageBitmap(bitmap);
							}

						}

					});
				}
				// Role 4 rows get a suffix: gender "F" appends 妈妈, and any other value appends 爸爸.
				// For example, "Lin" with "F" shows "Lin妈妈".
				if (userRoll == 4) {
					if (gender.equals("F")) {
						vh.nickName.setText(name + "妈妈");
					} else {
						vh.nickName.setText(name + "爸爸");
					}
				} else {
					vh.nickName.setText(name);
				}

			}

			return convertView;
		}

	}

	/**
	 * Holds a row's two child views, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView nickName;

	}


}
