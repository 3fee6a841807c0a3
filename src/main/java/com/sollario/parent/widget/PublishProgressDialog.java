/*
 * Shows a progress dialog with its own layout: a label, a bar on a 0–100 scale and a progress
 * text. The views exist only after onCreate, so setText, setProgress, setProgressText and
 * setProgressStyleDrawable must be called once the dialog is shown. setProgress drives the custom
 * bar, so 45 fills it to 45 percent.
 */
package com.sollario.parent.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.parent.R;

public class PublishProgressDialog extends ProgressDialog {

	public PublishProgressDialog(Context context, int theme) {
		super(context, theme);

	}

	public PublishProgressDialog(Context context) {
		super(context);
	}

	private TextView text;
	private ProgressBar bar;
	private TextView progressTv;

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View root = layoutInflater.inflate(
				R.layout.publish_progress_dailog_view, null);
		text = (TextView) root.findViewById(R.id.publish_progressbar_text);
		bar = (ProgressBar) root.findViewById(R.id.publish_progressBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_progress_dailog_view);
		text = (TextView) findViewById(R.id.publish_progressbar_text);
		bar = (ProgressBar) findViewById(R.id.publish_progressBar);
		progressTv = (TextView) findViewById(R.id.publish_progress_tv);
		// The back key cannot dismiss it; the caller must call dismiss.
		setCancelable(false);
		bar.setMax(100);
		bar.setProgress(0);
	}

	public void setText(int resid) {
		text.setText(resid);
	}

	@Override
	public void setProgress(int progress) {
		// Moves only the custom bar; ProgressBar clamps values outside 0 to 100.
		bar.setProgress(progress);
	}

	public void setProgressText(String progerss) {
		progressTv.setText(progerss);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Swaps in the platform's horizontal drawables; the minimum height is in pixels.
	 */
	public void setProgressStyleDrawable() {
		bar.setProgressDrawable(getContext().getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		bar.setIndeterminateDrawable(getContext().getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		bar.setMinimumHeight(20);
	}
}
