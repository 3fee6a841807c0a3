/*
 * Shows the chat-table rows whose jid equals the JID extra in a grid, then marks messages as read.
 * onCreate reads the title, JID and type extras, binds a cursor from the application's chatUtil to
 * a SchoolMessageAdapter, and half a second later sets delivery_status to 1 for one of two fixed
 * system ids chosen by the type extra. The cursor is kept in a field so that onDestroy can close
 * it.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sollario.parent.adapter.SchoolMessageAdapter;

public class SchoolMessageActivity extends Activity implements View.OnClickListener{

	private String jid = "";
	private SchoolMessageAdapter adapter;

	private GridView gvSchoolMessage;
	private String title = "";
	private TextView actionbar_title;
	private Button actionbar_back_btn;
	private static final String TAG = SchoolMessageActivity.class
			.getSimpleName();
	private String type = "";
	private Cursor messageCursor;

	private static final String[] PROJECTION = new String[] { "_id",
		"date", "from_me", "jid",
		"group_msg_from", "type",
		"self_jid", "message", "delivery_status" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_message);
		jid = getIntent().getStringExtra("JID");
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		actionbar_title.setText(title);
		gvSchoolMessage = (GridView) findViewById(R.id.gv_school_message);
		
		actionbar_back_btn.setOnClickListener(this);
		
		getMessage(jid);
		// A type of "Y" picks the INSCHOOL id and any other value picks the OUTSCHOOL one; that
		// fixed id, not the JID shown in the grid, is what gets marked.
		if(type.equals("Y")){
			markAsReadDelayed("unipolar_system@chat.example<INSCHOOL>_", 500);
        }else{
        	markAsReadDelayed("unipolar_system@chat.example<OUTSCHOOL>_", 500);
        }
	}

	private void getMessage(String jid) {

		String where = "jid = ?";

		// Rows are filtered by jid with a bound argument and no sort order, in the PROJECTION
		// columns the adapter reads.
		Cursor cursor = ((SollarioApplication) getApplication()).operationDBHelper.chatUtil.query(PROJECTION, where, new String[] { jid },
						null);
		// 设置listview adapter , 和数据库cursor绑定
		adapter = new SchoolMessageAdapter(this);
		adapter.setCursor(cursor);
		// Kept so that onDestroy can close the same cursor the adapter is reading.
		messageCursor = cursor;
		gvSchoolMessage.setAdapter(adapter);
		
	}
	
	/**
	 * The Handler is built on the calling thread, which is the main thread from onCreate, so
	 * markAsRead runs there after the delay in milliseconds.
	 */
	private void markAsReadDelayed(final String id, int delay) {
		// 延迟更新消息状态
		
		new Handler().postDelayed(new Runnable() {
			public void run() {

				markAsRead(id);

			}
		}, delay);

	}

	private void markAsRead(String JID) {

		ContentValues values = new ContentValues();
		// Every row whose jid equals the argument gets delivery_status 1; rows that are already 1
		// are unchanged.
		values.put("delivery_status", Integer.valueOf(1));

		String where = "jid = ?" ;
		
		((SollarioApplication) getApplication()).operationDBHelper.chatUtil.update(values, where,new String[] { JID });
		
	}

	@Override
	protected void onDestroy() {
		if (messageCursor != null) {
			messageCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v == actionbar_back_btn){
			finish();
		}
	}
}
