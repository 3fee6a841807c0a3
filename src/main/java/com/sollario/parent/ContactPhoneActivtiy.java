/*
 * Lists the device's contacts that have a phone number, in pages, and lets the user send an SMS
 * invitation either to a typed mobile number or to a number picked from the list. onCreate reads
 * an optional name filter from the intent, and initView loads page 1 synchronously. Later pages
 * are loaded by LoadDataTask when LoadMoreListView asks for more. Both paths query through
 * requestContactPhone and append to sourceDateList via updateContact. Sending first asks
 * ContactApi for the invitation text, then mHandler opens the SMS composer with it.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.adapter.ContactSortAdapter;
import com.sollario.parent.api.ContactApi;
import com.sollario.parent.model.ContactBean.ContactData.ContactRecord;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.CharacterParser;
import com.sollario.parent.util.PinyinComparator;
import com.sollario.parent.util.StringUtil;
import com.sollario.parent.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加全部联系人
 * 1、可以获取到全部号码的联系人（添加）
 * 2、可以添加任意手机信息（输入）  
 */
public class ContactPhoneActivtiy extends Activity implements OnClickListener,
		LoadMoreListView.OnLoadMoreListener {
	private static final String TAG = ContactPhoneActivtiy.class
			.getSimpleName();

	private TextView title;
	private Button btnBack;
	private LoadMoreListView mListView;
	private EditText mEditPhone;
	private Button mBtnSend;
	private ProgressBar pro;
	private ContactSortAdapter mListAdapter;
	/**
	 * Starts at 0 and is incremented before each query, so the first page requested is 1; the
	 * background task increments it on its own thread.
	 */
	private int currentPage = 0;
	/**
	 * Null means no filter; otherwise a LIKE clause on the display name whose single argument is
	 * held in selectionArgs.
	 */
	private String selection = null;
	private String[] selectionArgs = null;
	/**
	 * 通讯录联系人
	 */
	private List<ContactRecord> sourceDateList = new ArrayList<ContactRecord>();
	/**
	 * 在汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private static final String[] PROJECTION = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME };
	/**
	 * Page size; also the step of the OFFSET computed in requestContactPhone.
	 */
	private static final int REFRESH_NUM = 20;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 邀请短信内容已返回
			case 7:
				ResponeBase base = (ResponeBase) msg.obj;
				Log.d(TAG, "base.message=" + base.message);
				Uri uri = null;
				// A typed number takes priority only if it passes checkMobileNo; otherwise the
				// number the adapter reports as current is used.
				String phone = mEditPhone.getText().toString();
				if (!TextUtils.isEmpty(phone)
						&& StringUtil.checkMobileNo(phone)) {
					uri = Uri.parse("smsto:" + phone);
				} else {
					String itemPhone = mListAdapter.getCurrentPhone();
					if (!TextUtils.isEmpty(itemPhone)) {
						uri = Uri.parse("smsto:" + itemPhone);
					}
				}
				// Neither source gave a number, so no SMS screen is opened.
				if (uri == null) {
					Toast.makeText(ContactPhoneActivtiy.this, "请输入正确的手机号码...",
							Toast.LENGTH_SHORT).show();
				} else {
					// ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to that
					// number, prefilled with the server's invitation text from sms_body.
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", base.message);
					startActivity(it);
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_phone);
		
		title = (TextView) findViewById(R.id.text_title);
		title.setText("全部联系人");

		// 返回
		btnBack = (Button) findViewById(R.id.btn_come_back);
		pro = (ProgressBar) findViewById(R.id.progress_id);

		btnBack.setOnClickListener(this);
		Intent intent = getIntent();
		if(intent!=null){
			String textFilter = intent.getStringExtra("text_filter");
			Log.d(TAG, "text filter:" + textFilter);
			if(!TextUtils.isEmpty(textFilter)){
				selection = Phone.DISPLAY_NAME + " like ?";
				// The % wildcards make this a substring match, so the filter "Li" matches "Lily"
				// and "Ali".
				selectionArgs = new String[] { "%" + textFilter + "%" };
			}else{
				selection = null;
			}
		}
		pro.setVisibility(View.VISIBLE);
		// The first page is queried on the main thread here, so the progress bar is shown and
		// hidden around a call that blocks until it finishes.
		initView();
		pro.setVisibility(View.GONE);
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is made clickable only while the field holds text; the full
				// number check happens in onClick.
				if (s.length() != 0) {
					mBtnSend.setClickable(true);
					mBtnSend.setBackgroundResource(R.drawable.all_btn_press);
				} else if (s.length() == 0) {
					mBtnSend.setBackgroundResource(R.drawable.all_btn_frame_normal);
					mBtnSend.setClickable(false);
				}
			}
		});
		mListView = (LoadMoreListView) findViewById(R.id.list_contact_phone);
		mBtnSend.setOnClickListener(this);
		// Starts disabled because the phone field is empty when the screen opens.
		mBtnSend.setClickable(false);
		mListAdapter = new ContactSortAdapter(this, mHandler);
		mListAdapter.setPhoneInvite(true);
		mListView.setAdapter(mListAdapter);
		mListView.setOnLoadMoreListener(this);

		// Moves from 0 to 1, so the first query uses OFFSET 0.
		currentPage ++;
		List<ContactRecord> data = requestContactPhone(currentPage);
		updateContact(data);
	}

	private void updateContact(List<ContactRecord> data) {
		Log.d("Load_size", data.size() + "");
		// An empty page leaves the list untouched; otherwise the whole accumulated list is handed
		// to the adapter again, not just the new page.
		if (data.size() != 0) {
			sourceDateList.addAll(data);
			mListAdapter.updateListView(sourceDateList);
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		new LoadDataTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private List<ContactRecord> requestContactPhone(int page) {
		// A local list that shadows the field of the same name; the caller appends the returned
		// list to the field.
		List<ContactRecord> sourceDateList = new ArrayList<ContactRecord>();
		// LIMIT and OFFSET ride inside the sort-order string because query() has no paging
		// argument. Page 1 gives LIMIT 20 OFFSET 0; page 2 gives LIMIT 20 OFFSET 20.
		String sortOrder = Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED asc LIMIT " + REFRESH_NUM
				+ " OFFSET " + (page - 1) * REFRESH_NUM;
		Cursor cursor = null;

		// With a filter set, the query pages the matching contacts the same way.
		if (selection != null) {
			cursor = this.getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, selection, selectionArgs, sortOrder);
		} else {
			cursor = this.getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, null, null, sortOrder);
		}
		Log.d(TAG, "selection : " + selection);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactRecord record = new ContactRecord();
				// 取得联系人名字
				String name = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				String contantId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				record.name = name;
				Log.d(TAG, "name : " + name);
				// 取得电话号码
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=" + contantId, null, null);
				// Only the first phone row of each contact is kept, and contacts with no number
				// are skipped, so a page can return fewer than 20 records while more contacts
				// remain.
				if (phones.moveToNext()) {
					String mobile_no = phones.getString(phones.getColumnIndex(Phone.NUMBER));
					record.mobile_no = mobile_no;
					sourceDateList.add(record);
					Log.d(TAG, "name : " + name + " number : " + mobile_no);
				}
				phones.close();
			}
			cursor.close();
		}
		return sourceDateList;

	}

	private List<ContactRecord> filledData(final List<ContactRecord> data) {
		List<ContactRecord> mSortList = new ArrayList<ContactRecord>();
		for (ContactRecord sortModel : data) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(sortModel.name);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSend) {
			// The number must be non-empty, exactly 11 characters and pass checkMobileNo;
			// "1381234567" has 10 characters and is rejected.
			if("".equals(mEditPhone.getText().toString())||mEditPhone.getText().length()!=11|| !StringUtil.checkMobileNo(mEditPhone.getText().toString())){
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else{
				// Only asks for the invitation text; the SMS screen is opened later by mHandler
				// when the reply arrives.
				ContactApi.sendPhoneInvite(this, mHandler,mEditPhone.getText().toString());
			}
		} else if (v == btnBack) {
			 finish();
		}
	}

	private class LoadDataTask extends
			AsyncTask<Void, Void, List<ContactRecord>> {

		@Override
		protected List<ContactRecord> doInBackground(Void... params) {
			// If the task was cancelled before it ran, no page is fetched and currentPage is not
			// advanced.
			if (isCancelled()) {
				return null;
			}
			currentPage++;
			Log.d(TAG, "load current page:" + currentPage);
			return requestContactPhone(currentPage);
		}

		@Override
		protected void onPostExecute(List<ContactRecord> result) {
			// Runs on the main thread, so the adapter and list are updated safely after the
			// background query.
			updateContact(result);
			pro.setVisibility(View.GONE);
			mListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Releases the list's loading state even when no page was appended.
			mListView.onLoadMoreComplete();
		}

	}

}
