/*
 * Runs a three-step parent sign-up screen: a phone number step whose confirmation dialog asks for
 * a verification code, a code step with a resend countdown, and a form with avatar, password,
 * child name, gender and chained province, city, county, school, grade and class spinners. Calls
 * to RegisterApi and UpdatePassWord are given mHandler, and handleMessage switches on each
 * Message's what value to change the visible section, refill a spinner or open the next screen.
 * Each spinner choice in onItemSelected requests the next level's list, so the spinners fill in a
 * cascade. The fields org_id, grade_id, clz_id, gender_type and userPhone are written by the
 * listeners and read when the form is submitted. The avatar is picked from the gallery and then
 * cropped, with both steps handled in onActivityResult.
 */
package com.sollario.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.RegisterApi;
import com.sollario.parent.api.UpdatePassWord;
import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.FormatTools;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.StringUtil;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

public class RegisterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener{

	private static final String TAG = RegisterActivity.class.getSimpleName();

	private RelativeLayout relativeUserPhone;// 输入手机号所在的layout
	private EditText editPhoneNum;
	private TextView textUserPhone;
	private Button btnBack;
	
	private Button btnNext;// 输入手机号的下一步
	private RelativeLayout relativeVerifyCode;// 输入验证码所在的layout
	private EditText editVerifyCode;
	private Button btnNextSecond;//验证码
	private Button btnDownTime;//倒计时
	private CheckBox checkProtocol;
	private TextView tvPro;
	
	private ScrollView scrollRegister;// 注册所在的scrollview
	private ImageButton btnAvatar;
	private EditText editChildName;
	private EditText editPassword;
	private EditText editConfirmPassword;
	private RadioButton rbtnDad;
	private RadioButton rbtnMa;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spCounty;
	private Spinner spSchool;
	private Spinner spClass;
	private Spinner spGrade;
	private Button btnConfirm;// 注册中的确定按钮
	private LinearLayout layoutApplyView;// 申请加入班级所在的layout
	private TextView tvApplyAddress;
	private TextView tvApplySchool;
	private TextView tvApplyClass;
	private EditText editApplySchool;// 申请加入班级中输入的学校
	private EditText editApplyClass;// 申请加入班级中输入的班级
	private Button btnApplyConfirm;
	
	private String userPhone;//用户手机号
	private String code;//验证码
    private Button btnSure;
	private Button btnCancel;
	private Dialog dialog;
	private Toast toast;
	private SollarioDialog pd;
	/**
	 * Seconds left before the code can be requested again. A successful send resets it to 300, and
	 * timeRunnable lowers it by one each second.
	 */
	private int WAIT_TIME = 300;
	/**
	 * org_id is set when a school is chosen. clz_id is set when a class is chosen and reset to ""
	 * when a class or grade reply is empty. btnConfirm will not register while clz_id is null or
	 * empty.
	 */
	private String org_id;//学校id
	private String clz_id;//班级id
	private String password;
	private String child_name;
	private String mobile;
	private String gender_type;
	private String grade_id;
	private String avatarPath;
	private TextView title;
	
	/**
	 * Each bean list holds the records of the latest successful reply for its level, and the
	 * matching name list holds the same records' names in the same order. onItemSelected uses the
	 * names to map a spinner position back to its bean.
	 */
	private List<AddressBean.Data.Bean> provinceList;// 省份集合
	private List<String> provinceNameList;// 省份名称集合
	private List<AddressBean.Data.Bean> cityList;// 城市集合
	private List<String> cityNameList;// 城市名称集合
	private List<AddressBean.Data.Bean> countyList;// 县级集合
	private List<String> countyNameList;// 县级名称集合
	private List<AddressBean.Data.Bean> schoolList;// 学校集合
	private List<String> schoolNameList;// 学校名称集合
	private List<AddressBean.Data.Bean> classList;// 班级集合
	private List<String> classNameList;// 班级名称集合
	private List<AddressBean.Data.Bean> gradeList;// 年级集合
	private List<String> gradeNameList;// 年级名称集合
	
	private ArrayAdapter<String> provinceAdapter;// 省份Spinner的适配器
	private ArrayAdapter<String> cityAdapter;// 城市Spinner的适配器
	private ArrayAdapter<String> countyAdapter;// 县级Spinner的适配器
	private ArrayAdapter<String> schoolAdapter;// 学校Spinner的适配器
	private ArrayAdapter<String> classAdapter;// 班级Spinner的适配器
	private ArrayAdapter<String> gradeAdapter;// 年级Spinner的适配器
	
	/**
	 * Static, so one flag is shared by every instance. It is read and cleared in onResume.
	 */
	public static boolean isOk = false;
	private ProgressBar pro;
	/**
	 * MSG_SHOW_PHOTO is a what value for mHandler. FLAG_CHOOSE_IMG and FLAG_MODIFY_FINISH are
	 * request codes for startActivityForResult.
	 */
	private static final int MSG_SHOW_PHOTO = 1;
	private static final int FLAG_MODIFY_FINISH = 2;
	private static final int FLAG_CHOOSE_IMG = 3;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. So handleMessage may touch views, and the postDelayed calls run
	 * timeRunnable there too.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_SHOW_PHOTO:
				// obj must be a VCard. With no card or no avatar bytes, the avatar button keeps
				// its current image.
				VCard vCard = (VCard) msg.obj;
				if (vCard != null && vCard.getAvatar() != null){
					Drawable drawable = FormatTools.getInstance().Bytes2Drawable(vCard.getAvatar());
					btnAvatar.setImageDrawable(drawable);
				}
				break;
			case 50001:// 发送验证码的结果
				ResponeBase base = (ResponeBase)msg.obj;
				// A null reply only unlocks the resend button, leaving the phone step showing.
				if (base!=null){
					// Code 0 means the code was sent. The screen switches to the code step, shows
					// the number and starts the countdown.
					if (base.code==0){
						relativeUserPhone.setVisibility(View.GONE);
						relativeVerifyCode.setVisibility(View.VISIBLE);
						scrollRegister.setVisibility(View.GONE);
						textUserPhone.setText(getResources().getString(R.string.user_phone)+"\n"+userPhone);
					    
						// Trace from 300: the first tick one second later shows 299. After n ticks
						// the value is 300 - n, so the resend button comes back after 300 ticks,
						// about five minutes.
						WAIT_TIME = 300;
						if (WAIT_TIME > 0) {
							mHandler.postDelayed(timeRunnable, 1000);
						}
					}else{
						// A non-zero code shows the server's message centred and lets the user ask
						// again at once.
						toast = Toast.makeText(RegisterActivity.this, base.message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						btnDownTime.setEnabled(true);
						btnDownTime.setText("点击后重新获取验证码");
					}
				}else{
					btnDownTime.setEnabled(true);
					btnDownTime.setText("点击后重新获取验证码");
				}
				break;
			case 50002:// 验证码校验的结果
				
				ResponeBase aBase = (ResponeBase)msg.obj;
				// A null reply and a non-zero code show the same wrong-code toast. Only code 0
				// reveals the form and starts the spinner cascade with getProvinces.
				if (aBase==null){
					toast = Toast.makeText(RegisterActivity.this, "验证码输入错误,请重新输入", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (aBase.code==0){
					relativeUserPhone.setVisibility(View.GONE);
					relativeVerifyCode.setVisibility(View.GONE);
					scrollRegister.setVisibility(View.VISIBLE);
					getProvinces();
				}else{
					toast = Toast.makeText(RegisterActivity.this, "验证码输入错误,请重新输入", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case 50003:
				ResponeBase responeBase = (ResponeBase)msg.obj;
				if (responeBase==null){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.update_password_false), Toast.LENGTH_SHORT).show();
				}else if (responeBase.code==0){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.update_password_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}else {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.update_password_false), Toast.LENGTH_SHORT).show();
				}
				break;
			case 60001:// 省份
				AddressBean provinceBean = (AddressBean)msg.obj;
				// A null reply, missing data or empty records only log. The spinner then keeps its
				// previous adapter and lists.
				if (provinceBean!=null && provinceBean.data!=null && provinceBean.data.records!=null && provinceBean.data.records.size()>0){
					provinceList = provinceBean.data.records;
					provinceNameList = new ArrayList<String>();
					for(int i=0;i<provinceList.size();i++){
						AddressBean.Data.Bean bean = provinceList.get(i);
						String province = bean.name;
						provinceNameList.add(province);
					}
					provinceAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item,provinceNameList);
					provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spProvince.setAdapter(provinceAdapter);
					// Selecting the first entry leads the spinner to report a selection to
					// onItemSelected, which requests that province's cities.
					spProvince.setSelection(0);
				}else{
					Log.d(TAG, "MSG_PROVINCES null");
				}
				break;
			case 60002:// 城市
				AddressBean cityBean = (AddressBean)msg.obj;
				if (cityBean!=null && cityBean.data!=null && cityBean.data.records!=null && cityBean.data.records.size()>0){
					cityList = cityBean.data.records;
					cityNameList = new ArrayList<String>();
					for(int i=0;i<cityList.size();i++){
						AddressBean.Data.Bean bean = cityList.get(i);
						String city = bean.name;
						cityNameList.add(city);
					}
					cityAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item,cityNameList);
					cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spCity.setAdapter(cityAdapter);
					spCity.setSelection(0);
				}else{
					Log.d(TAG, "MSG_CITYS null");
				}
				break;
			case 60003:// 县级
				AddressBean countyBean = (AddressBean)msg.obj;
				if (countyBean!=null && countyBean.data!=null && countyBean.data.records!=null && countyBean.data.records.size()>0){
					countyList = countyBean.data.records;
					countyNameList = new ArrayList<String>();
					for(int i=0;i<countyList.size();i++){
						AddressBean.Data.Bean bean = countyList.get(i);
						String county = bean.name;
						countyNameList.add(county);
					}
					countyAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item,countyNameList);
					countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spCounty.setAdapter(countyAdapter);
					// The county spinner starts on the second entry when there are at least two.
					// For example, 3 counties select index 1, while a single county selects index
					// 0.
					spCounty.setSelection(countyNameList.size() > 1 ? 1 : 0);
				}else{
					Log.d(TAG, "MSG_COUNTYS null");
				}
				break;
			case 60004:// 学校
				AddressBean schoolBean = (AddressBean)msg.obj;
				if (schoolBean!=null && schoolBean.data!=null && schoolBean.data.records!=null && schoolBean.data.records.size()>0){
					schoolList = schoolBean.data.records;
					schoolNameList = new ArrayList<String>();
					for(int i=0;i<schoolList.size();i++){
						AddressBean.Data.Bean bean = schoolList.get(i);
						String school = bean.name;
						schoolNameList.add(school);
					}
					schoolAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item,schoolNameList);
					schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spSchool.setAdapter(schoolAdapter);
					spSchool.setSelection(0);
				}else{
					Log.d(TAG, "MSG_SCHOOL null");
				}
				break;
			case 60005:// 班级
				AddressBean classesBean = (AddressBean)msg.obj;
				if (classesBean!=null && classesBean.data!=null && classesBean.data.records!=null && classesBean.data.records.size()>0){
					classList = classesBean.data.records;
					classNameList = new ArrayList<String>();
					for(int i=0;i<classList.size();i++){
						AddressBean.Data.Bean bean = classList.get(i);
						String classes = bean.name;
						classNameList.add(classes);
					}
					classAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item,classNameList);
					classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spClass.setAdapter(classAdapter);
					spClass.setSelection(0);
				}else{
					Log.d(TAG, "MSG_SCHOOL_CLASS null");
					// An empty class reply clears the old class entries and empties clz_id, so a
					// class from an earlier school or grade cannot pass btnConfirm's check. The
					// null test is needed because the class lists and adapter exist only after one
					// successful class reply.
					if (classList!=null){
						classList.clear();
						classNameList.clear();
						classAdapter.notifyDataSetChanged();
						clz_id = "";
					}
				}
				break;
			case 60006:// 注册结果
			    ResponeBase registResponeBase = (ResponeBase)msg.obj;
			    // The progress bar shown by btnConfirm is hidden whatever the reply is.
			    pro.setVisibility(View.GONE);
				if (registResponeBase!=null){
					// Both branches open IsRegisterSuccessActivity with the confirm-field
					// password, the phone number and the avatar path. Only is_ok differs: true for
					// code 305, false for any other code, and the false case also toasts the
					// server message. A null reply only logs and leaves the form open.
					if (registResponeBase.code==305){
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, IsRegisterSuccessActivity.class);
						intent.putExtra("password", editConfirmPassword.getText().toString().trim());
						intent.putExtra("user_phone", userPhone);
						intent.putExtra("avatar_path", avatarPath);
						intent.putExtra("is_ok",true);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, IsRegisterSuccessActivity.class);
						intent.putExtra("password", editConfirmPassword.getText().toString().trim());
						intent.putExtra("user_phone", userPhone);
						intent.putExtra("avatar_path", avatarPath);
						intent.putExtra("is_ok",false);
						startActivity(intent);
						finish();
						Toast.makeText(RegisterActivity.this,registResponeBase.message, Toast.LENGTH_LONG).show();
					}
				}else{
					Log.d(TAG, "MSG_REGISTER null");
				}
				break;
			case 60007:// 年级
				AddressBean gradeBean = (AddressBean)msg.obj;
				if (gradeBean!=null && gradeBean.data!=null && gradeBean.data.records!=null && gradeBean.data.records.size()>0){
					gradeList = gradeBean.data.records;
					gradeNameList = new ArrayList<String>();
					for(int i=0;i<gradeList.size();i++){
						AddressBean.Data.Bean bean = gradeList.get(i);
						String grade = bean.name;
						gradeNameList.add(grade);
					}
					gradeAdapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item,gradeNameList);
					gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spGrade.setAdapter(gradeAdapter);
					spGrade.setSelection(0);
				}else{
					Log.d(TAG, "MSG_GRADE null");
					// An empty grade reply clears the class state the same way, since classes are
					// fetched per school and grade.
					if (classList!=null){
						classList.clear();
						classNameList.clear();
						classAdapter.notifyDataSetChanged();
						clz_id = "";
					}
				}
				break;
				
			default:
				break;
			}
		}
	};/**
	 * 注册
	 * @param org_id
	 * @param clz_id
	 * @param mobile
	 * @param password
	 * @param child_name
	 * @param gender_type
	 */
	private void register(String org_id,String clz_id,String mobile,String password,String child_name,String gender_type){
		// The trimmed form values and the verified userPhone are passed together with mHandler.
		// The reply is handled by the registration-result branch of handleMessage.
		RegisterApi.register(RegisterActivity.this, mHandler, org_id,clz_id,mobile, password, child_name, gender_type);
	}
	
	private void getProvinces(){
		RegisterApi.getProvinces(RegisterActivity.this, mHandler);
	}
	
	private void getCitys(String province_code){
		RegisterApi.getCitys(RegisterActivity.this, mHandler, province_code);
	}

	private void getCountys(String city_code){
		RegisterApi.getCountys(RegisterActivity.this, mHandler, city_code);
	}
	
	private void getSchools(String district_code){
		RegisterApi.getSchools(RegisterActivity.this, mHandler, district_code);
	}
	
	/**
	 * Classes are requested by both school and grade, so org_id must already be set by a school
	 * selection.
	 */
	private void getClasses(String org_id,String grade_id){
		RegisterApi.getClasses(RegisterActivity.this, mHandler, org_id,grade_id);
	}
	
	private void getGrade(String org_id){
		RegisterApi.getGrade(RegisterActivity.this, mHandler, org_id);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		relativeUserPhone = (RelativeLayout) findViewById(R.id.relative_user_phone);
		relativeVerifyCode = (RelativeLayout) findViewById(R.id.relative_verify_code);
		scrollRegister = (ScrollView) findViewById(R.id.scroll_register);
		layoutApplyView = (LinearLayout) findViewById(R.id.layout_apply_view);
		tvPro = (TextView)findViewById(R.id.tv_protocol);
		editPhoneNum = (EditText) findViewById(R.id.edit_user_phone);
		textUserPhone = (TextView) findViewById(R.id.text_user_phone);

		title = (TextView)findViewById(R.id.text_title);
		
		btnNext = (Button) findViewById(R.id.btn_next);
		
		editPhoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Next is clickable only while the phone field holds text. Padding is set again
				// after each background change because setBackgroundResource can replace the
				// padding with the drawable's own.
				if (s.length()!=0){
					btnNext.setClickable(true);
					btnNext.setBackgroundResource(R.drawable.all_btn_press);
					btnNext.setPadding(0, 15, 0, 15);
				}else if (s.length()==0){
					btnNext.setBackgroundResource(R.drawable.all_btn_frame_normal);
					btnNext.setClickable(false);
					btnNext.setPadding(0, 15, 0, 15);
				}
			}
		});
		editVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
		btnNextSecond = (Button) findViewById(R.id.btn_next_second);
		btnDownTime = (Button) findViewById(R.id.btn_show_down_time);
		checkProtocol = (CheckBox) findViewById(R.id.check_protocol);
		
		btnAvatar = (ImageButton) findViewById(R.id.btn_avatar);
		editChildName = (EditText) findViewById(R.id.edit_child_name);
		editPassword = (EditText) findViewById(R.id.edit_new_password);
		editConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
		rbtnDad = (RadioButton) findViewById(R.id.rbtn_dad);
		rbtnMa = (RadioButton) findViewById(R.id.rbtn_ma);
		spProvince = (Spinner) findViewById(R.id.sp_province);
		spCity = (Spinner) findViewById(R.id.sp_city);
		spCounty = (Spinner) findViewById(R.id.sp_county);
		spSchool = (Spinner) findViewById(R.id.sp_school);
		spClass = (Spinner) findViewById(R.id.sp_class);
		spGrade = (Spinner) findViewById(R.id.sp_grade);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		tvApplyAddress = (TextView) findViewById(R.id.tv_apply_address);
		tvApplySchool = (TextView) findViewById(R.id.tv_apply_school);
		tvApplyClass = (TextView) findViewById(R.id.tv_apply_class);
		editApplySchool = (EditText) findViewById(R.id.edit_apply_school);
		editApplyClass = (EditText) findViewById(R.id.edit_apply_class);
		btnApplyConfirm = (Button) findViewById(R.id.btn_apply_confirm);
		btnBack = (Button)findViewById(R.id.btn_come_back);
		pro = (ProgressBar)findViewById(R.id.progress_id);
		
		btnBack.setVisibility(View.VISIBLE);
		
		btnApplyConfirm.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// Next starts unclickable until the first character is typed.
		btnNext.setClickable(false);
		btnNextSecond.setOnClickListener(this);
		btnAvatar.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnDownTime.setOnClickListener(this);
		spProvince.setOnItemSelectedListener(this);
		spCity.setOnItemSelectedListener(this);
		spCounty.setOnItemSelectedListener(this);
		spSchool.setOnItemSelectedListener(this);
		spClass.setOnItemSelectedListener(this);
		spGrade.setOnItemSelectedListener(this);
		rbtnDad.setOnCheckedChangeListener(this);
		rbtnMa.setOnCheckedChangeListener(this);
		// This runs after the listener is attached, so it fires onCheckedChanged and gender_type
		// starts as "M".
		rbtnDad.setChecked(true);
		
		// Starting value from the caller. Tapping Next replaces it with the typed number.
		userPhone = getIntent().getStringExtra("userNumber");
		
		tvPro.setOnClickListener(this);
		
		title.setText("注册");
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the shared flag is set when this screen comes back to the front, it is cleared and
		// the screen closes.
		if (isOk == true){
			isOk = false;
			finish();
		}
	};
	private boolean checkNetConnect(){
		boolean net = false;
		// Any status other than 0 counts as connected.
		int status = NetUtil.getNetworkState(RegisterActivity.this);
		// 0 表示没有网络
		if (status==0){
			net = false;
		}else{
			net = true;
		}
		return net;
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: network, then the agreement checkbox, then a phone number of
		// exactly 11 characters that passes StringUtil.checkMobileNo. Passing all three only opens
		// a confirmation dialog; the code is requested from btnSure.
		if (v==btnNext){
			if (!checkNetConnect()){
				Toast.makeText(RegisterActivity.this, "请查看您的网络连接！", Toast.LENGTH_LONG).show();
			} else {
				if (checkProtocol.isChecked()==false){
					Toast.makeText(RegisterActivity.this, "请勾选家长使用协议！", Toast.LENGTH_LONG).show();
				}else{
					userPhone = editPhoneNum.getText().toString().trim();
					if (userPhone==null || "".equals(userPhone) || userPhone.length()!=11 || StringUtil.checkMobileNo(userPhone)==false){
						Toast.makeText(RegisterActivity.this, "请您输入正确的手机号。", Toast.LENGTH_SHORT).show();
					}else{
						
						View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.forget_password_dialog, null);
						TextView textMessage = (TextView) view.findViewById(R.id.text_dialog_message);
						// These fields are replaced each time the dialog is built. onClick matches
						// v against them, so only the buttons of the latest dialog are recognised.
						btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
						btnSure = (Button) view.findViewById(R.id.btn_dialog_sure);
						
						dialog = new AlertDialog.Builder(RegisterActivity.this).setView(view).create();
						String hintMessage = "将发送验证码到该号码：" + "\n" + userPhone;
						textMessage.setText(hintMessage);
						btnSure.setOnClickListener(RegisterActivity.this);
						btnCancel.setOnClickListener(RegisterActivity.this);
						dialog.show();
					}
					
					
				}
			}
		} else if (v == btnNextSecond) {
			// 验证验证码
			code = editVerifyCode.getText().toString().trim();
			// "".endsWith(code) is true only when code is empty. An empty code shows the prompt
			// and sends nothing.
			if("".endsWith(code)){
				Toast.makeText(RegisterActivity.this, R.string.activation_prompt, Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				UpdatePassWord.obtainAuthCodeCheck(RegisterActivity.this, mHandler, userPhone, code);
			}
		} else if (v == btnConfirm) {
			String new_password = editPassword.getText().toString().trim();
			String confirm_password = editConfirmPassword.getText().toString().trim();
			String children_name = editChildName.getText().toString().trim();
			// The first failed check shows its toast and stops. The progress bar and the register
			// call happen only when every check passes. The phone number sent is the one the code
			// was checked for, not a field value.
			if ("".equals(new_password)){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.new_password_null), Toast.LENGTH_SHORT).show();
			}else if ("".equals(confirm_password)){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.confirm_password_null), Toast.LENGTH_SHORT).show();
			}else if (!new_password.equals(confirm_password)){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.new_password_wrong), Toast.LENGTH_SHORT).show();
			}else if (clz_id ==null || "".equals(clz_id)){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.class_null), Toast.LENGTH_SHORT).show();
			}else if (children_name.equals("")){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.name_null), Toast.LENGTH_SHORT).show();
			}else{
				pro.setVisibility(View.VISIBLE);
				
				register(org_id, clz_id, userPhone, new_password, children_name, gender_type);
			}
		} else if (v == btnDownTime) {
			// 299 is shown right away while the request is made. A successful reply resets the
			// value to 300 and restarts the ticks, and a failed reply re-enables the button.
			WAIT_TIME = 299;
			btnDownTime.setEnabled(false);
			btnDownTime.setText(WAIT_TIME + "\t秒后重新获取验证码");
			UpdatePassWord.obtainAuthCodeForActivation(RegisterActivity.this, mHandler, userPhone);
			
		} else if (v == btnSure) {
			UpdatePassWord.obtainAuthCodeForActivation(RegisterActivity.this, mHandler, userPhone);
			dialog.dismiss();
		} else if (v == btnCancel) {
			dialog.dismiss();
		} else if (v == btnAvatar){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_CHOOSE_IMG);
		} else if (v == btnApplyConfirm) {
			
		} else if (v == btnBack){
			finish();
		} else if (v==tvPro){
			showDialog();
		}
	}
	
	private void showDialog(){
		
		// The dialog is shown first and its window content is then set to the copy_right layout,
		// replacing the default AlertDialog body.
		Dialog myDialog = new AlertDialog.Builder(RegisterActivity.this).create();
		
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.copy_right);
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Each branch reads the name at the chosen position and takes the first bean whose name is
		// equal, so a repeated name always resolves to its first bean. Province, city and county
		// pass bean.value to the next request. School passes bean.id, and grade passes sep_id
		// together with org_id.
		if (parent == spProvince){
			for(int i=0;i<provinceList.size();i++){
				AddressBean.Data.Bean bean = provinceList.get(i);
				if (bean.name.equals(provinceNameList.get(position))){
					getCitys(bean.value);
					Log.d(TAG, "onItemSelected province bean.name="+bean.name);
					Log.d(TAG, "onItemSelected province bean.value="+bean.value);
					break;
				}
			}
		}else if (parent == spCity){
			for(int i=0;i<cityList.size();i++){
				AddressBean.Data.Bean bean = cityList.get(i);
				if (bean.name.equals(cityNameList.get(position))){
					getCountys(bean.value);
					Log.d(TAG, "onItemSelected city bean.name="+bean.name);
					Log.d(TAG, "onItemSelected city bean.value="+bean.value);
					break;
				}
			}
		}else if (parent == spCounty){
			for(int i=0;i<countyList.size();i++){
				AddressBean.Data.Bean bean = countyList.get(i);
				if (bean.name.equals(countyNameList.get(position))){
					getSchools(bean.value);
					Log.d(TAG, "onItemSelected county bean.name="+bean.name);
					Log.d(TAG, "onItemSelected county bean.value="+bean.value);
					break;
				}
			}
		}else if (parent == spSchool){
			for(int i=0;i<schoolList.size();i++){
				AddressBean.Data.Bean bean = schoolList.get(i);
				if (bean.name.equals(schoolNameList.get(position))){
					// Kept in a field because the later grade selection needs it for getClasses,
					// and register sends it.
					org_id = bean.id;
					getGrade(org_id);
					Log.d(TAG, "onItemSelected school bean.id="+bean.id);
					Log.d(TAG, "onItemSelected school bean.name="+bean.name);
					break;
				}
			}
		}else if (parent == spClass){
			for(int i=0;i<classList.size();i++){
				AddressBean.Data.Bean bean = classList.get(i);
				if (bean.name.equals(classNameList.get(position))){
					clz_id = bean.id;
					Log.d(TAG, "onItemSelected class bean.id="+bean.id);
					Log.d(TAG, "onItemSelected class bean.name="+bean.name);
					break;
				}
			}
		}else if (parent == spGrade){
			for(int i=0;i<gradeList.size();i++){
				AddressBean.Data.Bean bean = gradeList.get(i);
				if (bean.name.equals(gradeNameList.get(position))){
					// The grade request uses sep_id, not id.
					grade_id = bean.sep_id;
					getClasses(org_id, grade_id);
					Log.d(TAG, "onItemSelected class bean.id="+bean.id);
					Log.d(TAG, "onItemSelected class bean.name="+bean.name);
					break;
				}
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * Posts itself again every second while WAIT_TIME stays above zero. At zero it removes any
	 * pending post and re-enables the resend button.
	 */
	Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			WAIT_TIME -= 1;
			btnDownTime.setEnabled(false);
			if (WAIT_TIME > 0){
				mHandler.postDelayed(timeRunnable, 1000);
				btnDownTime.setText(WAIT_TIME + "\t秒后重新获取验证码");
			}else{
				mHandler.removeCallbacks(timeRunnable);
				btnDownTime.setEnabled(true);
				btnDownTime.setText("点击后重新获取验证码");
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that became checked writes gender_type, so unchecking the other button
		// leaves the value unchanged.
		if (buttonView == rbtnDad){
			if (isChecked == true){
				gender_type = "M";
			}
		}else if (buttonView == rbtnMa){
			if (isChecked == true)
			gender_type = "F";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Two stages: a picked image is turned into a file path and sent to CropImageActivity; its
		// FLAG_MODIFY_FINISH result gives the cropped file path.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is resolved through the content resolver's DATA column.
				// Otherwise the URI's own path is used as the file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(
								uri,
								new String[]{MediaStore.Images.Media.DATA},
								null,
								null,
								null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					String pathImage = null;
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// The path is read only if the cursor has a first row and the DATA column
					// exists. Otherwise pathImage stays null and the not-found toast is shown.
					if (cursor.moveToFirst() && columnIndex >= 0) {
						pathImage = cursor.getString(columnIndex);
					}
					// The cursor is closed before the null check, so it is released on both paths.
					cursor.close();
					if (null == pathImage) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i(TAG, "path=" + pathImage);
					
					Intent intent = new Intent(RegisterActivity.this, CropImageActivity.class);
					intent.putExtra("path", pathImage);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(RegisterActivity.this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}

		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (data != null) {
				// avatarPath is stored so the registration-result branch can pass it on as
				// avatar_path.
				avatarPath = data.getStringExtra("path");
				Bitmap b = BitmapFactory.decodeFile(avatarPath);
				btnAvatar.setImageBitmap(b);
			}
		}
		// The superclass still receives every result, including request codes this screen does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
