/*
 * Shows one child's profile, received as the "info" extra, and lets the parent edit it. Every edit
 * is written into the shared cInfo object, and the whole object is sent with
 * ParentsProfileApi.putChildrenProfile. Name, student number and card number share one text box on
 * a second panel; index records which field the box holds and isFirstPage records which panel is
 * showing. Sex, birthday, school and class are uploaded as soon as they are chosen. Replies arrive
 * on mHandler: an update reply can trigger a child-group request, and that request's reply stores
 * the groups and sends a broadcast.
 */
package com.sollario.parent;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.model.ChildGroupList;
import com.sollario.parent.model.ChildGroupListBean;
import com.sollario.parent.model.ChildrenListBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.PreferenceUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 孩子信息
 * 
 */
public class ChildrenInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = ChildrenInfoActivity.class.getSimpleName();
	private RelativeLayout relativeTitle;
	private LinearLayout linearFirst;
	private RelativeLayout relativeSecond;
	private Button btnBack, btnFinish;
	private TextView textTitle;
	private int fontSize=10;
	private RelativeLayout relativeSetName, relativeSetAge,
			relativeChildrenSex, relativeSetSchool, relativeSetClass,
			relativeChildrenNo, relativeBrank;
	private ProgressBar pro;
	private TextView textChildrenNameRescore, textChildrenSexRescore,
			textChildrenAgeRescore, textChildrenSchoolRescore,
			textChildrenClassRescore, textChildrenNumberRescore,
			textBrankNumberRescore, textChildrenNoRescore;
	private EditText editStudentNo;
	private ImageView imageClear, imageChildrenSex;
	/**
	 * Set only when the age row opens the date picker, so onDateSet uploads the birthday once and
	 * then clears the flag.
	 */
	private boolean isFirst = false;
	private boolean isFirstPage = true;// 是否是处在第一个界面
	/**
	 * Index of the sex option last chosen in setSex's dialog, passed back as its preselected item;
	 * -1 means no item is preselected.
	 */
	private int type = -1;

	/**
	 * Birthday text in yyyy-MM-dd form, rebuilt by onDateSet from the picker's values.
	 */
	private String birthday;// 保存生日
	private String studentNo;
	/**
	 * Says which field the shared text box is editing: 0 none (first panel), 1 student number, 2
	 * card number, 3 name.
	 */
	private int index = 0;
	/**
	 * The child record, changed in place by every edit and always uploaded as a whole, so unsent
	 * edits ride along with the next upload.
	 */
	private ChildrenListBean.ChildrenInfo cInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created on the activity's thread, so both API replies are handled on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reply to putChildrenProfile: code 0 is success, 303 shows the account-exists toast,
			// and any other code shows failure. A null reply only hides the progress bar.
			case 30004:
				pro.setVisibility(View.GONE);
				ResponeBase respose = (ResponeBase) msg.obj;
				if (respose != null) {
					if (respose.code == 0) {
						Toast.makeText(ChildrenInfoActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();

						// 请求数据
						// 家长信息更新
						ContentValues values = new ContentValues();
						// Marks contact rows with valid = "N"; no selection is passed to the
						// update call.
						values.put("valid", "N");
						((SollarioApplication) getApplication()).operationDBHelper.contactUtil.update(values, null, null);

						// 孩子分组信息更新
						ChildQuestionDynamicApi.getChildGroup(ChildrenInfoActivity.this,
								mHandler,
								PreferenceUtils.getPrefString(ChildrenInfoActivity.this, "account", ""));
						// The group request is already sent, and messages to mHandler are still
						// delivered after finish, so case 7 can still run.
						ChildrenInfoActivity.this.finish();
					} else if (respose.code == 303) {
						Toast.makeText(ChildrenInfoActivity.this, "账号已存在", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ChildrenInfoActivity.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			
			case 7:
				// Reply to getChildGroup. Each record's name, with the chat conference suffix
				// added, is collected once into a list that replaces the application's group list.
				ChildGroupListBean groupList = (ChildGroupListBean) msg.obj;
				if (groupList != null) {

					// 分组信息更新
					if (groupList.data.records != null) {
						List<String> _groupList = new ArrayList<String>();

						for (ChildGroupList itor : groupList.data.records) {
							// contains keeps duplicate group names out of the list, which is what
							// the multi-user chat setup receives.
							if (!_groupList.contains(itor.name + "@conference.chat.example")) {
								_groupList.add(itor.name + "@conference.chat.example");
							}
							// Maps each group name to its child_id in preferences; if a name
							// repeats, the last record's id wins.
							PreferenceUtils.setPrefLong(ChildrenInfoActivity.this, itor.name, itor.child_id);
						}

						((SollarioApplication) getApplication()).setGroupList(_groupList);

						// Sent only after setGroupList, so receivers of the broadcast see the new
						// list.
						Intent _intent = new Intent("com.sollario.parent.action.intent.MULTI_USER_CHAT_INIT") ;
						sendBroadcast(_intent);					
					}
				}
				break ;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_children_info);
		Intent intent = getIntent();
		if (intent != null) {
			// cInfo stays null when the intent has no "info" extra; the fill-in below is skipped
			// in that case.
			cInfo = (ChildrenListBean.ChildrenInfo) intent.getSerializableExtra("info");
		}
		relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
		btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
		textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);
		btnFinish = (Button) relativeTitle.findViewById(R.id.btn_release);
		pro = (ProgressBar) findViewById(R.id.progress_id);

		textTitle.setText("子女信息");
		btnFinish.setText(getString(R.string.finish));
		btnFinish.setBackgroundResource(R.drawable.contact_add_member_btn_selector);
		btnFinish.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btnFinish.setVisibility(View.VISIBLE);

		relativeSetName = (RelativeLayout) findViewById(R.id.relative_children_name);
		relativeSetAge = (RelativeLayout) findViewById(R.id.relative_set_age);
		relativeChildrenSex = (RelativeLayout) findViewById(R.id.relative_children_sex);
		relativeSetSchool = (RelativeLayout) findViewById(R.id.relative_set_school);
		relativeSetClass = (RelativeLayout) findViewById(R.id.relative_set_class);
		relativeChildrenNo = (RelativeLayout) findViewById(R.id.relative_children_no);
		relativeBrank = (RelativeLayout) findViewById(R.id.relative_brank_no);
		relativeSecond = (RelativeLayout) findViewById(R.id.relative_second);
		linearFirst = (LinearLayout) findViewById(R.id.linear_first);
		imageChildrenSex = (ImageView) findViewById(R.id.image_children_sex);
		imageClear = (ImageView) findViewById(R.id.image_clear_student_no);
		textChildrenNameRescore = (TextView) findViewById(R.id.text_children_name_rescore);
		textChildrenSexRescore = (TextView) findViewById(R.id.text_children_sex_rescore);
		textChildrenAgeRescore = (TextView) findViewById(R.id.text_children_age_rescore);
		textChildrenSchoolRescore = (TextView) findViewById(R.id.text_children_school_rescore);
		textChildrenClassRescore = (TextView) findViewById(R.id.text_children_class_rescore);
		textChildrenNumberRescore = (TextView) findViewById(R.id.text_children_number_rescore);
		textBrankNumberRescore = (TextView) findViewById(R.id.text_brank_number_rescore);
		textChildrenNoRescore = (TextView) findViewById(R.id.text_children_no_rescore);
		editStudentNo = (EditText) findViewById(R.id.edit_student_no);

		relativeSetSchool.setOnClickListener(this);
		relativeSetClass.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		relativeSetName.setOnClickListener(this);
		relativeSetAge.setOnClickListener(this);
		relativeChildrenSex.setOnClickListener(this);
		relativeChildrenNo.setOnClickListener(this);
		relativeBrank.setOnClickListener(this);
		imageClear.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		if (cInfo != null) {
			textChildrenNameRescore.setText(cInfo.name);
			textChildrenNoRescore.setText(cInfo.login_name);

			// Any gender other than "M", including null, is shown as female.
			if ("M".equals(cInfo.gender)) {
				textChildrenSexRescore.setText("男");
				imageChildrenSex.setBackgroundResource(R.drawable.icon_boy);
			} else {
				textChildrenSexRescore.setText("女");
				imageChildrenSex.setBackgroundResource(R.drawable.icon_girl);
			}
			// birth_date holds epoch milliseconds as text. It is formatted to a second-precision
			// string and parsed back, so the Date passed to age drops the milliseconds.
			if (cInfo.birth_date != null && cInfo.birth_date.length() > 0) {
				SimpleDateFormat _f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Long lt = Long.parseLong(cInfo.birth_date);
				String _bday = _f.format(lt).toString();
				Date staticDate = null;

				try {
					staticDate = _f.parse(_bday);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// age throws IllegalArgumentException when the birthday is later than now; the age
				// text is then left blank.
				try {
					textChildrenAgeRescore.setText(age(staticDate));
				} catch (IllegalArgumentException e) {
					textChildrenAgeRescore.setText("");
				}
			} else {
				textChildrenAgeRescore.setText("");
			}

			textChildrenSchoolRescore.setText(cInfo.school_name);
			textChildrenClassRescore.setText(cInfo.clz_name);

			textChildrenNumberRescore.setText(cInfo.student_no);
			textBrankNumberRescore.setText(cInfo.card_no);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			// On the edit panel, back returns to the first panel instead of closing.
			if (isFirstPage) {
				finish();
			} else {
				setFirstPage();
			}
		}else if (v == relativeSetAge) {
			isFirst = true;
			// Managed dialogs are built by onCreateDialog on first use and reused, so the picker
			// keeps its last date.
			showDialog(DATE_DIALOG_ID);// 日期的显示
		} else if (v == relativeChildrenSex) {
			setSex();
		} else if (v == relativeChildrenNo) {// 学号
			// Opens the shared text box for the student number, filled from cInfo.
			index = 1;
			isFirstPage = false;
			linearFirst.setVisibility(View.GONE);
			relativeSecond.setVisibility(View.VISIBLE);
			editStudentNo.setText(cInfo.student_no);
			// Limits typed input to ASCII digits and letters; the listener stays on the box after
			// this branch.
			String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";//输入规则
			editStudentNo.setKeyListener(DigitsKeyListener.getInstance(digits));
		} else if (v == relativeBrank) {// 机卡号
			index = 2;
			isFirstPage = false;
			linearFirst.setVisibility(View.GONE);
			relativeSecond.setVisibility(View.VISIBLE);
			// No input rule is set here, so the box keeps whatever rule an earlier branch left on
			// it.
			editStudentNo.setText(cInfo.card_no);
		} else if (v == relativeSetName) {// 昵称
			index = 3;
			isFirstPage = false;
			linearFirst.setVisibility(View.GONE);
			relativeSecond.setVisibility(View.VISIBLE);
			// Switches the box to plain text input for the name.
			editStudentNo.setInputType(EditorInfo.TYPE_CLASS_TEXT);// 录入的规则
			editStudentNo.setText(cInfo.name);
		} else if (v == relativeSetSchool || v == relativeSetClass) {
			// School and class are chosen in AddChildrenActivity, opened in update mode with
			// school and class names joined as its "info" text.
			Intent intent4 = new Intent(this, AddChildrenActivity.class);
			intent4.putExtra("isUpdate", true);
			intent4.putExtra("info",
					cInfo.school_name + cInfo.clz_name);
			String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			editStudentNo.setKeyListener(DigitsKeyListener.getInstance(digits));
			// The choice comes back to onActivityResult under request code 99.
			startActivityForResult(intent4, 99);
		} else if (v == imageClear) {
			editStudentNo.setText("");
		} else if (v == btnFinish) {
			// index is reset when returning to the first page, so pressing Finish there sends the
			// whole cInfo without copying the box text again.
			if (index == 3) {// 昵称
				// studentNo is only a holder for whichever field the box was editing.
				studentNo = editStudentNo.getText().toString();
				cInfo.name = studentNo;
				textChildrenNameRescore.setText(studentNo);

			} else if (index == 1) {// 学号
				studentNo = editStudentNo.getText().toString();
				cInfo.student_no = studentNo;
				textChildrenNumberRescore.setText(studentNo);
			} else if (index == 2) {// 机卡号
				studentNo = editStudentNo.getText().toString();
				cInfo.card_no = studentNo;
				textBrankNumberRescore.setText(studentNo);
			}
			// Finish on the edit panel just stores the text and goes back. Only Finish on the
			// first panel uploads, sending every stored edit at once and showing the progress bar
			// until reply 30004.
			if (isFirstPage) {
				ParentsProfileApi.putChildrenProfile(ChildrenInfoActivity.this,
						mHandler, cInfo);
				pro.setVisibility(View.VISIBLE);
			} else {
				setFirstPage();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// All four extras must be present and non-empty; otherwise cInfo and the
					// screen are left unchanged.
					if (data.getStringExtra("org_id") != null
							&& data.getStringExtra("org_id")
									.length() > 0
							&& data.getStringExtra("clz_id") != null
							&& data.getStringExtra("clz_id")
									.length() > 0
							&& data.getStringExtra("schoolName") != null
							&& data.getStringExtra("schoolName")
									.length() > 0
							&& data.getStringExtra("className") != null
							&& data.getStringExtra("className")
									.length() > 0) {

						cInfo.org_id = data.getStringExtra("org_id");
						cInfo.clzId = data.getStringExtra("clz_id");
						cInfo.school_name = data.getStringExtra("schoolName");
						cInfo.clz_name = data.getStringExtra("className");
						textChildrenSchoolRescore.setText(data.getStringExtra("schoolName"));
						textChildrenClassRescore.setText(data.getStringExtra("className"));

						// Uploads right away; unlike Finish, the progress bar is not shown, though
						// reply 30004 still hides it.
						ParentsProfileApi.putChildrenProfile(ChildrenInfoActivity.this, mHandler, cInfo);
					}

				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setFirstPage() {
		isFirstPage = true;
		// Resetting index means a later Finish on this page does not copy the box text into a
		// field again.
		index = 0;
		linearFirst.setVisibility(View.VISIBLE);
		relativeSecond.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses a first-panel view's window token to close the keyboard opened for the text box.
		imm.hideSoftInputFromWindow(textChildrenNumberRescore.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void setSex() {
		String[] sexArray = new String[] { "男", "女" };
		new AlertDialog.Builder(this)
				.setTitle("性别")
				.setSingleChoiceItems(sexArray, type,
						new DialogInterface.OnClickListener() {// type的也是默认的id
							public void onClick(DialogInterface dialog,
									int which) {
								// A tap only records the choice; nothing changes until OK.
								type = which;
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// If type is still -1, neither case applies and cInfo is uploaded
								// unchanged.
								switch (type) {
								case 0:
									textChildrenSexRescore.setText("男");
									imageChildrenSex
											.setBackgroundResource(R.drawable.icon_boy);
									cInfo.gender = "M";
									break;
								case 1:
									textChildrenSexRescore.setText("女");
									imageChildrenSex
											.setBackgroundResource(R.drawable.icon_girl);
									cInfo.gender = "F";
									break;
								default:
									break;
								}
								ParentsProfileApi.putChildrenProfile(
										ChildrenInfoActivity.this, mHandler,
										cInfo);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 获得年龄
	 * 
	 * @param birthDate
	 * @return
	 */
	private String age(Date birthDate) {
		if (birthDate == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();

		// Callers either pre-check for a future date or catch this exception.
		if (cal.getTime().before(birthDate)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}

		int yearNow = cal.get(Calendar.YEAR);
		// Calendar months count from zero; adding 1 on both sides keeps the comparison consistent.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthDate);

		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		// The year difference is reduced by one if this year's birthday has not come yet. Example:
		// years differ by 8, month 3 now and month 3 at birth, day 10 now and day 15 at birth:
		// same month and 10 < 15, so the result is 7.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth)
					age--;
			} else {
				age--;
			}
		}
		return age + "";
	}

	/**
	 * 日期的最大值判断
	 */
	public boolean getDateMAX(String str1, String str2) {
		// Returns true only when str1 is strictly later than str2 in yyyy-MM-dd form; equal dates
		// or a parse failure give false.
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = sdf.parse(str1);
			Date d2 = sdf.parse(str2);
			long diff = d1.getTime() - d2.getTime();
			if (diff > 0) {
				flag = true;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return flag;
	}

	/** 生日 ***/
	private static final int DATE_DIALOG_ID = 0;

	/**
	 * Last date picked; mMonth is zero-based, as DatePicker uses it, when set by onDateSet or
	 * onCreateDialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The month is made one-based and both parts are padded. Example: year 2010,
			// monthOfYear 2, day 5 gives "2010-03-05".
			birthday = mYear + "-" + pad(mMonth + 1) + "-" + pad(mDay);
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date staticDate = null;
			try {
				staticDate = format.parse(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A future date only shows a toast; the shown age and cInfo stay unchanged.
			if (staticDate != null && staticDate.after(new Date())) {
				Toast.makeText(ChildrenInfoActivity.this, "生日不能晚于今天",
						Toast.LENGTH_SHORT).show();
				return;
			}
			textChildrenAgeRescore.setText(age(staticDate));
			if (isFirst) {
				isFirst = false;
				// The parsed date is local midnight of the chosen day, so the stored value is that
				// moment in milliseconds.
				cInfo.birth_date = String.valueOf(staticDate.getTime()); // read back as epoch ms
				ParentsProfileApi.putChildrenProfile(
						ChildrenInfoActivity.this, mHandler, cInfo);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Log.e(TAG, "mYear------" + mYear);
			// mYear is 0 only before any date has been set, so the first picker opens on today.
			if (mYear == 0) {// 设置当前日期
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
			}
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	private static String pad(int c) {
		// Pads to two digits: 7 gives "07", 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private void getDate(String birthDate) {
		if (birthDate == null || birthDate.equals("")) {
			return;
		} else {
			// Splits "year-month-day" at its first two dashes; mMonth receives the month number
			// exactly as written. Non-numeric parts make parseInt throw NumberFormatException.
			String tempDate = birthDate
					.substring(birthDate.indexOf("-") + 1);// 获得第1个横线之后的部分
			mYear = Integer.parseInt(birthDate.substring(0, birthDate
					.indexOf("-")));// 获得第1个横线位置之前的数据
			mMonth = Integer.parseInt(tempDate.substring(0, tempDate
					.indexOf("-")));// 获得第2个横线之前的数据
			mDay = Integer.parseInt(tempDate.substring(tempDate
					.indexOf("-") + 1));// 获得第2个横线之后的数据
			Log.d(TAG, "mYear===" + mYear + "===mMonth===" + mMonth + "===mDay===" + mDay);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the edit panel is consumed and returns to the first panel.
			if (!isFirstPage) {
				setFirstPage();
				return true;
			} else {
				// After finish, the key still goes to the superclass's default handling.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
