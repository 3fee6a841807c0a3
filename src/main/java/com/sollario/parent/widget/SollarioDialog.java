/*
 * A ProgressDialog that swaps its content for a custom layout whose text view shows a string or
 * string resource set by the caller, with an optional colour. The setters only store values, and
 * onCreate applies them when the dialog is created, so changes made after that never reach the
 * view.
 */
package com.sollario.parent.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollario.parent.R;

/*
 * Description：自定义的ProgressionDialog
 */
public class SollarioDialog extends ProgressDialog{
	private static final String TAG = "PrimaryDialog";
	private TextView dialogTextView;
	private String dialogText = null;
	private Integer dialogTextResource = null;
	/**
	 * Text color; only applied when textColorSet is true, so any ARGB value, opaque white
	 * included, can be used.
	 */
	private int textColor = -1;
	private boolean textColorSet = false;

	public SollarioDialog(Context context, int theme) {
		super(context, theme);
	}

	public SollarioDialog(Context context) {
		super(context);
	}
	
	/** 对话框的文字 */
	public String getDilogText() {
		return dialogText;
	}

	/**
	 * 设置对话框文字
	 * 
	 * @param dilogText
	 */
	public void setDialogText(String dilogText) {
		this.dialogText = dilogText;
	}

	public void setDialogTextResource(Integer dialogTextResource) {
		this.dialogTextResource = dialogTextResource;
	}

	public void setDialogTextColor(int color) {
		this.textColor = color;
		this.textColorSet = true;
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_dialog);
		dialogTextView = (TextView) findViewById(R.id.progressbar_text);
		if (dialogText != null) {
			dialogTextView.setText(dialogText);
		}

		// This is applied after the plain string, so when both are set the resource text is the
		// one shown.
		if (dialogTextResource != null) {
			dialogTextView.setText(dialogTextResource.intValue());
		}

		if (textColorSet) {
			dialogTextView.setTextColor(textColor);
		}
		// Because these calls run in onCreate, they override any indeterminate or cancelable
		// setting made before the dialog was created.
		setIndeterminate(false);
		setCancelable(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A dim amount of zero leaves the content behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);

	}

}
