/*
 * Lets the user type a new name for a discussion group and submits it in two server round trips.
 * onClick strips spaces from the typed name, validates it, stores it in newGroupName and asks
 * ContactApi whether the name exists, passing the handler for the reply. The handler's case 9 then
 * calls renameContactGroup with oldGroupName from the launching intent and the stored
 * newGroupName. Its case 0 hands the new name to ContactGroupMembersListActivity through a static
 * field and closes the screen.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.ContactApi;
import com.sollario.parent.model.GroupOwnerBean;
import com.sollario.parent.model.ResponeBase;

/**
 * 编辑完讨论组名称
 */
public class ContactGroupRenameActivity extends Activity implements
		OnClickListener {
	private TextView title;
	private Button btnBack;
	private Button btnFinish;
	private EditText renameGroupEditText;
	private ProgressBar pro;
	private String oldGroupName;
	private String newGroupName;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_group_rename);
		// The application context is kept for the toasts shown from the click handler and from the
		// Handler callbacks.
		context = getApplicationContext();
		title = (TextView) findViewById(R.id.text_title);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		renameGroupEditText = (EditText) findViewById(R.id.edit_gruop_detail);
		renameGroupEditText = (EditText) findViewById(R.id.edit_gruop_detail);
		btnFinish = (Button) findViewById(R.id.btn_release);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		
		btnFinish.setText(getString(R.string.complete));
		// Resource 0 removes the button's background, so only the text and the right-hand drawable
		// set next remain.
		btnFinish.setBackgroundResource(0);
		btnFinish.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.contact_add_member_btn_selector, 0);
		btnFinish.setVisibility(View.VISIBLE);
		
		title.setText("讨论组名称");
		// May be null if the caller sent no "old_group_name" extra; it is only read when the
		// rename request is built.
		oldGroupName = getIntent().getStringExtra("old_group_name");

		btnBack.setOnClickListener(this);
		btnFinish.setOnClickListener(this);

	}
	//隐藏输入法的软件盘
	private void hideSofeInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			hideSofeInput();
			finish();
		} else if (v == btnFinish) {
			// Stored in a field because the handler reads it later, after the existence check
			// returns, to build the rename request.
			newGroupName = renameGroupEditText.getText().toString();
			// Only ASCII spaces are removed, so "my group" becomes "mygroup"; a name of only
			// spaces becomes empty and is rejected below.
			newGroupName = newGroupName.replaceAll(" ", "");
			// The length guard keeps substring(0, 4) from throwing on names shorter than four
			// characters; "clz-abc" is rejected here.
			if(newGroupName.length()>=4&&"clz-".equals(newGroupName.substring(0, 4))){
				Toast.makeText(context, R.string.create_contact_erro, Toast.LENGTH_LONG).show();
			}else{
				if (newGroupName.length() > 0) {
					pro.setVisibility(View.VISIBLE);
					ContactApi.groupNameIsExisted(getApplicationContext(), handler,
							newGroupName);
				} else {
					Toast.makeText(context, "群组名不能为空", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * 讨论组名的处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 检查讨论组名是否已存在
			case 9:
				GroupOwnerBean existErro=(GroupOwnerBean)msg.obj;
				pro.setVisibility(View.GONE);
				// Only a non-null reply whose data is null leads to the rename; a null reply also
				// falls through to the "name exists" toast.
				if (existErro != null && existErro.data==null) {
					// The progress bar hidden just above is shown again because a second request
					// is now pending.
					pro.setVisibility(View.VISIBLE);
					ContactApi.renameContactGroup(context, handler,
							oldGroupName, newGroupName);//重命名组名
				}else{
					Toast.makeText(context, "房间名已存在,请重新输入房间名！", Toast.LENGTH_LONG).show();//处理出错信息
				}
				break;
			// 重命名讨论组
			case 0:
				ResponeBase reNameRespone = (ResponeBase) msg.obj;
				pro.setVisibility(View.GONE);
				// A null reply leaves the screen open; any non-null reply closes it, whether or
				// not code is 0.
				if (reNameRespone != null) {
					if (reNameRespone.code == 0) {
						// 更新数据
						ContactGroupMembersListActivity.newGroupName = newGroupName;
						Toast.makeText(context, "修改名称成功!", Toast.LENGTH_LONG)
								.show();
					}
					hideSofeInput();
					finish();
				}
				break;
			default:
				break;
			}

		}
	};
}
