/*
 * Shows a full-screen popup number pad for a payment password. show builds the whole view tree in
 * code, shuffles which digit each of the ten number keys displays, and hands this keyboard to a
 * listener object for every key. The input field is made non-focusable, with the system soft
 * keyboard suppressed and a length filter applied; its editable buffer, the callback and the popup
 * sit in package-visible fields. setAnchorView must be called before show to change where the
 * popup appears, and each call to show builds a fresh view tree and popup.
 */
package com.fentenix.fastpay.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.fastpay.util.DisplayUtil;
import com.sollario.parent.R;

import java.lang.reflect.Method;
import java.util.Random;

public final class SecureKeyboard {
	Editable editable;
	PopupWindow popupWindow;
	private Activity activity;
	Button digit0;
	Button digit1;
	Button digit2;
	Button digit3;
	Button digit4;
	Button digit5;
	Button digit6;
	Button digit7;
	Button digit8;
	Button digit9;
	private Button confirmButton;
	private Button clearButton;
	private Button deleteButton;
	private View anchorView;
	/**
	 * Set from show's argument and must be non-null, because show calls length() on it.
	 */
	private String text = new String();
	/**
	 * The constructor replaces this default of 50 with 3, so the field accepts at most 3
	 * characters.
	 */
	private int maxLength = 50;
	String label;
	/**
	 * Must be non-null: show calls length() on it.
	 */
	private String hint = new String();
	KeyboardCallback callback;
	private View rootView;
	EditText inputField;

	/**
	 * Returns the digits 0-9 in random order. The array starts filled with zeros,
	 * so the first 0 drawn is kept by leaving its slot unchanged.
	 */
	private static int[] shuffledDigits() {
		int[] digits = new int[10];
		Random random = new Random();
		// Lets a drawn 0 end one slot's draw only once; that slot then keeps its initial 0.
		int zeroAvailable = 1;
		int unique = 0;
		for (int slot = 0; slot < 10; slot++) {
			int drawing = 1;
			while (drawing != 0) {
				int candidate = random.nextInt(10);
				if ((candidate == 0) && (zeroAvailable != 0)) {
					zeroAvailable = 0;
					drawing = 0;
				}
				// A candidate is rejected if it equals any entry, including unfilled slots that
				// still hold 0, so 0 is placed only through the branch above. For example, with
				// slots 0 and 1 holding 7 and 3, drawing 7 for slot 2 matches at index 0 and sets
				// unique to 0, so another number is drawn; drawing 5 scans all ten entries without
				// a match, leaves unique at 1 and stores 5.
				for (int used : digits) {
					if (candidate == used) {
						unique = 0;
						break;
					}
					unique = 1;
				}
				if (unique != 0) {
					digits[slot] = candidate;
					break;
				}
			}
		}
		return digits;
	}

	public final void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public final void setCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	public SecureKeyboard(Activity activity, String hint) {
		this.activity = activity;
		this.hint = hint;
		this.maxLength = 3;
	}

	/**
	 * Builds the views, reads them back by id, attaches the listeners, relabels the digit keys in
	 * shuffled order, then opens the popup.
	 */
	public final void show(String initialText) {
		this.text = initialText;
		Activity activity = this.activity;
		// Closes any system soft keyboard open for the focused view, so it does not cover the
		// popup.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
		View currentFocus = activity.getCurrentFocus();
		if (currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}

		Activity context = this.activity;
		LinearLayout keyboardLayout = new LinearLayout(context);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; rule 12 is ALIGN_PARENT_BOTTOM, which pins
		// the pad to the bottom of the root RelativeLayout.
		RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(-1, -2);
		keyboardParams.addRule(12);
		keyboardParams.setMargins(24, 0, 24, 24);
		ViewGroup.LayoutParams rowLayoutParams = new ViewGroup.LayoutParams(-1, -2);
		keyboardLayout.setPadding(10, 10, 10, 10);
		keyboardLayout.setLayoutParams(keyboardParams);
		keyboardLayout.setOrientation(1);
		// Three-stop vertical gradient; shape 0 is a rectangle with rounded corners.
		int[] colors = new int[3];
		colors[0] = Color.parseColor("#91979c");
		colors[1] = Color.parseColor("#697076");
		colors[2] = Color.parseColor("#2d343c");
		float cornerRadius = DisplayUtil.dipToPx(6.0F, context);
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		background.setShape(0);
		background.setStroke(DisplayUtil.dipToPx(1.0F, context), Color.parseColor("#212a37"));
		background.setCornerRadius(cornerRadius);
		keyboardLayout.setBackgroundDrawable(background);
		TextView title = new TextView(context);
		title.setText("一键支付安全键盘");
		title.setTextSize(20.0F);
		title.setTextColor(Color.parseColor("#d4dce3"));
		title.setPadding(5, 5, 3, 3);
		keyboardLayout.addView(title, new LinearLayout.LayoutParams(-1, -2));
		this.inputField = new EditText(context);
		this.inputField.setHint("请输入密码");
		// findViewById later uses this id to get the field back, so every id set on the field and
		// keys must be unique within the root.
		this.inputField.setId(R.dimen.fentenix_padding_large);
		this.inputField.setSingleLine(true);
		this.inputField.setTextSize(16.0F);
		// 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), so the field masks
		// its characters.
		this.inputField.setInputType(129);
		keyboardLayout.addView(this.inputField, new LinearLayout.LayoutParams(-1, -2));
		LinearLayout row1 = new LinearLayout(context);
		ViewGroup.LayoutParams rowAddParams = new ViewGroup.LayoutParams(-1, -2);
		row1.setLayoutParams(rowLayoutParams);
		row1.setOrientation(0);
		LinearLayout row2 = new LinearLayout(context);
		row2.setLayoutParams(rowLayoutParams);
		row2.setOrientation(0);
		LinearLayout row3 = new LinearLayout(context);
		row3.setLayoutParams(rowLayoutParams);
		row3.setOrientation(0);
		LinearLayout row4 = new LinearLayout(context);
		row4.setLayoutParams(rowLayoutParams);
		row4.setOrientation(0);
		
		this.digit0 = new Button(context);
		this.digit0.setId(R.dimen.fentenix_line_margin_10);
		this.digit0.setText("0");
		this.digit0.setTextSize(20.0F);
		this.digit0.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		// Width 0 with weight 1 divides a row's width evenly among its keys; every digit key
		// shares this one params object.
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, -2);
		keyParams.weight = 1.0F;
		keyParams.setMargins(3, 3, 3, 3);
		row1.addView(this.digit0, keyParams);
		
		this.digit1 = new Button(context);
		this.digit1.setId(R.dimen.text_size_25);
		this.digit1.setText("1");
		this.digit1.setTextSize(20.0F);
		this.digit1.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		row1.addView(this.digit1, keyParams);
		
		this.digit2 = new Button(context);
		this.digit2.setId(R.dimen.text_size_20);
		this.digit2.setText("2");
		this.digit2.setTextSize(20.0F);
		this.digit2.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		row1.addView(this.digit2, keyParams);
		
		this.digit3 = new Button(context);
		this.digit3.setId(R.dimen.text_size_15);
		this.digit3.setText("3");
		this.digit3.setTextSize(20.0F);
		this.digit3.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		row1.addView(this.digit3, keyParams);
		
		this.digit4 = new Button(context);
		this.digit4.setId(R.dimen.line_margin_12);
		this.digit4.setText("4");
		this.digit4.setTextSize(20.0F);
		this.digit4.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		this.digit5 = new Button(context);
		this.digit5.setId(R.dimen.line_margin_10);
		this.digit5.setText("5");
		this.digit5.setTextSize(20.0F);
		this.digit5.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		this.digit6 = new Button(context);
		this.digit6.setId(R.dimen.line_margin_15);
		this.digit6.setText("6");
		this.digit6.setTextSize(20.0F);
		this.digit6.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		this.digit7 = new Button(context);
		this.digit7.setId(R.dimen.fentenix_title_heigth);
		this.digit7.setText("7");
		this.digit7.setTextSize(20.0F);
		this.digit7.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		// Row two gets the keys created as 4 to 7; row three gets 8, 9 and delete.
		row2.addView(this.digit4, keyParams);
		row2.addView(this.digit5, keyParams);
		row2.addView(this.digit6, keyParams);
		row2.addView(this.digit7, keyParams);
		this.digit8 = new Button(context);
		this.digit8.setId(R.dimen.fentenix_title_img_heigth);
		this.digit8.setText("8");
		this.digit8.setTextSize(20.0F);
		this.digit8.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		this.digit9 = new Button(context);
		this.digit9.setId(R.dimen.fentenix_title_logo_heigth);
		this.digit9.setText("9");
		this.digit9.setTextSize(20.0F);
		this.digit9.setBackgroundDrawable(ButtonDrawables.keyBackground(context));
		this.deleteButton = new Button(context);
		this.deleteButton.setId(R.dimen.fentenix_protel_actionbar_heigth);
		this.deleteButton.setText("删除");
		this.deleteButton.setTextSize(20.0F);
		this.deleteButton.setBackgroundDrawable(ButtonDrawables.functionKeyBackground(context));
		row3.addView(this.digit8, keyParams);
		row3.addView(this.digit9, keyParams);
		// Weight 2 makes delete as wide as two digit keys, so row three spans four key widths like
		// rows one and two; clear and confirm split row four evenly.
		LinearLayout.LayoutParams wideKeyParams = new LinearLayout.LayoutParams(0, -2);
		wideKeyParams.weight = 2.0F;
		wideKeyParams.setMargins(3, 3, 3, 3);
		row3.addView(this.deleteButton, wideKeyParams);

		this.clearButton = new Button(context);
		this.clearButton.setId(R.dimen.fentenix_title_logo_width);
		this.clearButton.setText("清空");
		this.clearButton.setTextSize(20.0F);
		this.clearButton.setBackgroundDrawable(ButtonDrawables.functionKeyBackground(context));
		this.confirmButton = new Button(context);
		this.confirmButton.setId(R.dimen.fentenix_title_line_heigth);
		this.confirmButton.setText("确定");
		this.confirmButton.setTextSize(20.0F);
		this.confirmButton.setBackgroundDrawable(ButtonDrawables.functionKeyBackground(context));
		row4.addView(this.clearButton, wideKeyParams);
		row4.addView(this.confirmButton, wideKeyParams);
		keyboardLayout.addView(row1, rowAddParams);
		keyboardLayout.addView(row2, rowAddParams);
		keyboardLayout.addView(row3, rowAddParams);
		keyboardLayout.addView(row4, rowAddParams);
		RelativeLayout root = new RelativeLayout(context);
		new RelativeLayout.LayoutParams(-1, -1);
		root.setBackgroundDrawable(ButtonDrawables.windowBackground());
		root.addView(keyboardLayout);
		this.rootView = root;
		// The lookups re-fetch the views just created, so they depend on the ids set above.
		this.inputField = ((EditText) this.rootView.findViewById(R.dimen.fentenix_padding_large));
		// The field cannot take focus, so tapping it does not raise an input method.
		this.inputField.setFocusable(false);
		// An empty string leaves the field blank, so the hint shows; otherwise the cursor goes to
		// the end of the prefilled text.
		if (this.text.length() > 0) {
			this.inputField.setText(this.text);
			this.inputField.setSelection(this.text.length());
		}
		// The filter applies only to later edits, so prefilled text longer than maxLength is not
		// trimmed.
		this.inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		EditText field = this.inputField;
		Class fieldClass = field.getClass();

		// keep the system soft keyboard from showing when the field gets focus
		try {
			// The method is looked up by reflection and any exception is ignored, so where it is
			// missing the field keeps its default behaviour and show goes on.
			Method method = fieldClass.getMethod("setShowSoftInputOnFocus", new Class[] { Boolean.TYPE });
			method.setAccessible(true);
			method.invoke(field, false);
		} catch (Exception ignored) {
		}
		// Taken after setFilters, so changes made through this buffer still pass the length
		// filter.
		this.editable = this.inputField.getEditableText();
		// A non-empty constructor hint replaces the default hint set when the field was created.
		if (this.hint.length() != 0) {
			this.inputField.setHint(this.hint);
		}
		this.digit0 = ((Button) this.rootView.findViewById(R.dimen.fentenix_line_margin_10));
		this.digit1 = ((Button) this.rootView.findViewById(R.dimen.text_size_25));
		this.digit2 = ((Button) this.rootView.findViewById(R.dimen.text_size_20));
		this.digit3 = ((Button) this.rootView.findViewById(R.dimen.text_size_15));
		this.digit4 = ((Button) this.rootView.findViewById(R.dimen.line_margin_12));
		this.digit5 = ((Button) this.rootView.findViewById(R.dimen.line_margin_10));
		this.digit6 = ((Button) this.rootView.findViewById(R.dimen.line_margin_15));
		this.digit7 = ((Button) this.rootView.findViewById(R.dimen.fentenix_title_heigth));
		this.digit8 = ((Button) this.rootView.findViewById(R.dimen.fentenix_title_img_heigth));
		this.digit9 = ((Button) this.rootView.findViewById(R.dimen.fentenix_title_logo_heigth));
		this.deleteButton = ((Button) this.rootView.findViewById(R.dimen.fentenix_protel_actionbar_heigth));
		this.clearButton = ((Button) this.rootView.findViewById(R.dimen.fentenix_title_logo_width));
		this.confirmButton = ((Button) this.rootView.findViewById(R.dimen.fentenix_title_line_heigth));
		// Each listener receives this keyboard, which gives it access to the package-visible
		// fields.
		this.digit0.setOnClickListener(new Digit0Listener(this));
		this.digit1.setOnClickListener(new Digit1Listener(this));
		this.digit2.setOnClickListener(new Digit2Listener(this));
		this.digit3.setOnClickListener(new Digit3Listener(this));
		this.digit4.setOnClickListener(new Digit4Listener(this));
		this.digit5.setOnClickListener(new Digit5Listener(this));
		this.digit6.setOnClickListener(new Digit6Listener(this));
		this.digit7.setOnClickListener(new Digit7Listener(this));
		this.digit8.setOnClickListener(new Digit8Listener(this));
		this.digit9.setOnClickListener(new Digit9Listener(this));
		this.deleteButton.setOnClickListener(new DeleteListener(this));
		this.clearButton.setOnClickListener(new ClearListener(this));
		this.confirmButton.setOnClickListener(new ConfirmListener(this));
		// The button fields keep their creation order, but their labels are replaced, so a field's
		// name says nothing about the digit it shows. For example, a shuffle starting {4, 0, …}
		// puts 4 on digit0 and 0 on digit1.
		int[] digits = shuffledDigits();
		this.digit0.setText(digits[0] + "");
		this.digit1.setText(digits[1] + "");
		this.digit2.setText(digits[2] + "");
		this.digit3.setText(digits[3] + "");
		this.digit4.setText(digits[4] + "");
		this.digit5.setText(digits[5] + "");
		this.digit6.setText(digits[6] + "");
		this.digit7.setText(digits[7] + "");
		this.digit8.setText(digits[8] + "");
		this.digit9.setText(digits[9] + "");
		// The popup is sized to the full display, and the true argument makes it focusable, so it
		// receives touches and key events while shown.
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		this.popupWindow = new PopupWindow(this.rootView, display.getWidth(), display.getHeight(), true);
		PopupWindow popup = this.popupWindow;
		Activity popupOwner = this.activity;
		popup.setBackgroundDrawable(ButtonDrawables.windowBackground());
		// 83 is Gravity.BOTTOM | Gravity.LEFT (80 + 3). With an anchor the popup is offset 120 by
		// 120 px. Without one it is placed at 0,0 using the first child of the activity's content
		// view, which must already exist.
		if (this.anchorView != null) {
			this.popupWindow.showAtLocation(this.anchorView, 83, 120, 120);
		} else {
			this.popupWindow.showAtLocation(
					((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0), 83, 0, 0);
		}
		// Applies the settings made above to the popup now showing.
		this.popupWindow.update();
	}
}
