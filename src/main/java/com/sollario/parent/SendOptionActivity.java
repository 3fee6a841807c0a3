/*
 * Collects feedback text and sends it through SollarioInfoApi.setSuggest. findViews turns the
 * release button into a send icon, focuses the text box and asks for the soft keyboard. The send
 * tap rejects blank text with a toast; otherwise it passes the text and mHandler to setSuggest,
 * whose reply arrives as message 6.
 */
package com.sollario.parent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.SollarioInfoApi;
import com.sollario.parent.model.ResponeBase;

public class SendOptionActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_come_back;
	private Button btn_release;
	private TextView text_title;
	private EditText edit_opinion;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_opinion_layout);
		mContext = this;
		findViews();
	}

	private void findViews(){
		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		btn_release = (Button) findViewById(R.id.btn_release);
		btn_release.setVisibility(View.VISIBLE);
		// Removing the background and setting only a right drawable makes the button show just the
		// send icon.
		btn_release.setBackgroundResource(0);
		btn_release.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.class_btnsend_selector, 0);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getResources().getString(R.string.help_opinion));
		
		edit_opinion = (EditText) findViewById(R.id.edit_opinion);
		// The field gets focus before showSoftInput, so the keyboard opens for this field.
		edit_opinion.requestFocus();
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.showSoftInput(edit_opinion, 0);  
		
		btn_come_back.setOnClickListener(this);
		btn_release.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_come_back:
			finish();
			break;
		case R.id.btn_release:
			// The trim is used only for this check; text that is not blank is sent with its spaces
			// intact.
			if(edit_opinion.getText().toString().trim().equals("")){
				Toast.makeText(this, "意见反馈不能为空", Toast.LENGTH_LONG).show();
			}else{
				SollarioInfoApi.setSuggest(this, mHandler, edit_opinion.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built on the main thread, so the toasts and finish in the reply run there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 6 is the reply from SollarioInfoApi.setSuggest, with obj holding a ResponeBase. Code
			// 0 means success. The screen closes after either outcome.
			case 6:
				ResponeBase responeBase = (ResponeBase) msg.obj;
				if(responeBase.code == 0){
					Toast.makeText(mContext, "反馈成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "反馈失败", Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			default:
				break;
			}
		};
	};
}
