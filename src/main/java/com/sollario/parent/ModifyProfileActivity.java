/*
 * Shows a parent's profile summary and lets the user edit the account name, signature, birthday,
 * contact address and avatar, all inside one activity. onCreate requests the profile, and each
 * network reply comes back to mHandler as a message whose code picks the case that fills the
 * fields and the summary views. Editing hides the summary layout and shows a sub-page chosen by
 * type; the release button copies the edited value into the shared userInfoBean and sends the
 * whole bean. The address sub-page chains province, city and county requests through spinner
 * selections. The avatar goes from a gallery pick or camera capture, to a crop, to a vCard upload
 * on a background thread.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.api.RegisterApi;
import com.sollario.parent.im.manager.UserManager;
import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.AddressBean.Data.Bean;
import com.sollario.parent.model.ParentsProfileBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.UserInfoBean;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;
import com.sollario.parent.widget.CameraOprate;
import com.sollario.parent.widget.ModifyAvatarDialog;
import com.sollario.parent.widget.SollarioDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

/**
 * 设置我的资料
 * 
 */
@SuppressWarnings("deprecation")
public class ModifyProfileActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = ModifyProfileActivity.class.getSimpleName();
    private Button btnBack; // 返回键
    private Button btnRelease; // 发布
    private TextView textTitle; // 设置个人资料
    private Spinner spProvince; // 省列表
    private Spinner spCity; // 市列表
    private Spinner spCounty; // 县列表
    private Spinner spSchool; // 学校列表
    private Spinner spClass; // 班级列表
    private SollarioDialog pd;
    private RelativeLayout relativeSetAvatar; // 设置头像
    private RelativeLayout relativeSetUserNumber; // 设置账号
    private RelativeLayout relativeSetBirthday; // 设置生日
    private RelativeLayout relativeSetSignature; // 设置个性签名
    private RelativeLayout relativeSetAddress; // 设置地址
    private ImageView imageClear; // 清除输入框内容
    private ImageView imageClearAddress;
    private ImageView imageSex;
    private ImageView btnAvatar; // 设置头像
    private EditText editLoginName; // 账号输入框
    private EditText editSignature; // 签名输入框
    private EditText editAddress; // 联系地址输入框
    private TextView textNumber; // 显示输入限制字数
    private TextView textSignature; // 输入签名限制字数
    private TextView textAddress; // 联系地址
    private TextView textUserNumber; // 显示账号
    private TextView textUserSex; // 显示性别
    private TextView textUserBirthday; // 显示生日
    private RelativeLayout relativeTitle;
    private TextView textUserAddress; // 地址
    private TextView textUserName;
    private LinearLayout linearSelectAddress;
    private LinearLayout linearFirstPage; // 主界面
    private ProgressBar pro;
    /**
     * Path of the image last sent to the crop activity, from the gallery pick or the camera file;
     * the finish step falls back to it when the crop result carries no URI.
     */
    private String selectedImagePath;
	/**
	 * File URI handed to the camera as its output in doGoToPhone and read back under
	 * FLAG_CHOOSE_PHONE, so it must be set before that result arrives.
	 */
	Uri tempImageUri;
	private static final int MSG_SHOW_PHOTO = 1;
    /**
     * Base size for the avatar dialog title, scaled in onClick.
     */
    private int fontSize = 10;  // 字体大小

    private TextView textUserSignature; // 显示个性签名

    /**
     * Set by a click on the birthday row and cleared in onDateSet, so only a date chosen after
     * that click sends a save.
     */
    private boolean isFirst = false;

    private String loginAccount; // 帐号
    /**
     * Starts as the stored account in onCreate, is replaced by the server login name, and on a 303
     * reply is reset from the summary text.
     */
    private String number; // 账号
    private String signature; // 个性签名
    private String address; // 联系地址
    private String birthday; // 生日
    private String loginNum; // 登陆账号
    private String userId;  // 用户id
    private String name;  // 用户名称

    private ParentsProfileBean parentsProfileBean;
    /**
     * One bean sent on every save. It is filled from the fetched profile, and each sub-page
     * overwrites only its own fields, so a save carries the other fields unchanged.
     */
    private UserInfoBean userInfoBean = new UserInfoBean();
    
    private String otherSignature; // 个性签名
    private String otherAddress; // 联系地址
    private String otherBirthday; // 生日

    private String gender_type; // 性别

    private String contactAddr; //联系地址
    private String locationCode; // 区县编码地址

    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * County code from the last county spinner selection; the address save sends it, and it stays
     * null until a county has been selected.
     */
    private String countyCode;
    public static final String IMAGE_PATH = "examplesoft";
	/**
	 * The static file constants are computed once, when the class is loaded.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Folder for camera captures; doGoToPhone creates it if missing and names each capture by the
	 * current time in milliseconds plus ".png".
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	private static String localTempImageFileName = "";
	 /**
	  * Request codes for startActivityForResult: gallery pick, camera capture, and the crop that
	  * follows either one; onActivityResult branches on them.
	  */
	 private static final int FLAG_CHOOSE_IMG = 3; // 相册
	 private static final int FLAG_CHOOSE_PHONE = 6;
	 private static final int FLAG_MODIFY_FINISH = 2;

    /**
     * Spinner labels, built in reply order alongside the Bean lists below; onItemSelected maps a
     * spinner position back to its Bean by comparing names.
     */
    private List<String> provinceNameList; // 省列表
    private List<String> cityNameList; // 市列表
    private List<String> countyNameList; // 县列表
    private List<String> schoolNameList; // 学校列表
    private List<String> classNameList; // 班级列表

    private List<Bean> provinceList;
    private List<Bean> cityList;
    private List<Bean> countyList;
    private List<Bean> schoolList;
    private List<Bean> classList;
    
    private ArrayAdapter<String> provinceAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> countyAdapter;
    private ArrayAdapter<String> schoolAdapter;
    private ArrayAdapter<String> classAdapter;

    private final static int DATE_DIALOG_ID = 0;  // 显示设置生日对话框

    private int mYear;
    private int mMonth;
    private int mDay;

    private int location_code;
    
    private int provinceId;
    private int cityId;
    private int countyId;
    
    /**
     * Index of the entry whose name matches the current one, used as the spinner selection; it
     * keeps its previous value when no entry matches, which is 0 on the first load.
     */
    private int provinceTempId;
    private int cityTempId;
    private int countyTempId;
    private String studentNumber;   // 学号；

    /**
     * Which sub-page is open: 0 the summary, 1 account name, 2 signature, 3 address. The release
     * button saves according to it; the birthday dialog does not set it.
     */
    private int type; // 标志

    /**
     * True while the summary layout is shown; the back button and the back key both use it to
     * choose between leaving the activity and returning to the summary.
     */
    private boolean isFirstPage = true;
    
    private ImageCache imageCache = ImageCache.getInstance();

    /**
	 * Handler处理数据
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30002: // 获取家长信息
                // The jid's server part is stripped and stored back into loginAccount, so the
                // later avatar upload caches its bitmap under the same key that is looked up here.
                if (loginAccount != null) {
                    loginAccount = XMPPHelper.splitJidAndServer(loginAccount);

                    // A cached bitmap is shown at once; otherwise VCardTask is given the avatar
                    // view to fill.
                    Bitmap bitmap = imageCache.getBitmapFromMemCache(loginAccount);
                    if (bitmap != null) {
                        btnAvatar.setImageBitmap(bitmap);
                    } else {
                        new VCardTask(ModifyProfileActivity.this, loginAccount, btnAvatar).execute(XMPPHelper.splitJidAndServer(loginAccount));
                    }
                }
                // The progress bar shown in onCreate is hidden even when the reply carries no
                // data.
                pro.setVisibility(View.GONE);
				parentsProfileBean = (ParentsProfileBean) msg.obj;				
				if (parentsProfileBean != null && parentsProfileBean.data != null) {
					// Each null server field becomes an empty string, so the name comparisons in
					// the address cases, the gender check and the summary concatenation get
					// non-null text.
					name = parentsProfileBean.data.name != null ? parentsProfileBean.data.name : ""; // 用户名称
					number = parentsProfileBean.data.login_name != null ? parentsProfileBean.data.login_name : ""; // 账号
					// The server's long birth date is formatted as yyyy-MM-dd; getDate later
					// parses this same text back into numbers.
					birthday = TimeUtils.getDateFromLong("yyyy-MM-dd", parentsProfileBean.data.birthDate); // 生日
					otherBirthday = TimeUtils.getDateFromLong("yyyy-MM-dd", parentsProfileBean.data.birthDate); // 生日
					signature = parentsProfileBean.data.signature != null ? parentsProfileBean.data.signature : ""; // 个性签名
					otherSignature = parentsProfileBean.data.signature != null ? parentsProfileBean.data.signature : ""; // 个性签名
					
					provinceName = parentsProfileBean.data.province_name != null ? 
							parentsProfileBean.data.province_name : ""; // 省
					cityName = parentsProfileBean.data.city_name != null ? 
							parentsProfileBean.data.city_name : ""; // 市
					countyName = parentsProfileBean.data.district_name != null ? 
							parentsProfileBean.data.district_name : ""; // 县
					
					locationCode = parentsProfileBean.data.location_code != null ? parentsProfileBean.data.location_code : ""; // 区县id
					contactAddr = parentsProfileBean.data.contact_addr != null ? parentsProfileBean.data.contact_addr : ""; // 联系地址
					address = parentsProfileBean.data.location_name != null ? parentsProfileBean.data.location_name : ""; // 联系地址
					otherAddress = parentsProfileBean.data.location_name != null ? parentsProfileBean.data.location_name : ""; // 联系地址
					userId = parentsProfileBean.data.id != null ? parentsProfileBean.data.id : ""; // 用户id
					gender_type = parentsProfileBean.data.gender != null ? parentsProfileBean.data.gender : ""; // 性别
					
					userInfoBean.setName(name);
					userInfoBean.setNumber(number);
					userInfoBean.setBirthday(birthday);
					userInfoBean.setSignature(signature);
					userInfoBean.setProvinceName(provinceName);
					userInfoBean.setCityName(cityName);
					// The bean starts with the server's county code; an address save replaces it
					// with countyCode from the spinner.
					userInfoBean.setCountyCode(locationCode);
					userInfoBean.setUserId(userId);
					userInfoBean.setGenderType(gender_type);
					userInfoBean.setContactAddr(contactAddr);
					// School, class and student number are always sent as empty strings from here.
					userInfoBean.setUserSchool("");
					userInfoBean.setUserClass("");
					userInfoBean.setStudentNo("");
					
					textUserNumber.setText(number);
					textUserName.setText(name);
					// "M" selects the father label and boy icon; any other value, including an
					// empty string, selects the mother label and girl icon.
					if (gender_type.equals("M")) {
						textUserSex.setText("男");
                        textUserName.setText(name + "爸爸");
						imageSex.setBackgroundResource(R.drawable.icon_boy);
					} else {
						textUserSex.setText("女");
                        textUserName.setText(name + "妈妈");
						imageSex.setBackgroundResource(R.drawable.icon_girl);
					}
					textUserBirthday.setText(birthday);
					textUserSignature.setText(signature);
					// The summary address is the region name followed directly by the street text,
					// with no separator between them.
					textUserAddress.setText(address + contactAddr);

					// Fills mYear, mMonth and mDay so the date dialog opens at the stored
					// birthday.
					getDate(birthday);
				}
				break;
			case 30004: // 修改家长信息
				// A null reply is ignored, leaving the sub-page as it is.
				ResponeBase rep = (ResponeBase) msg.obj;
				if (rep != null) {
					// Code 0 returns to the summary page, which redraws from number, signature and
					// address as they were set on save. Code 303 puts number back to the account
					// shown on the summary page, and the sub-page stays open with the message shown.
					if (rep.code == 0) {
						returnFirstPage();
                        ParentsProfileApi.getUpdateTime(ModifyProfileActivity.this, mHandler);
					} else if(rep.code == 303) {
						number = textUserNumber.getText().toString();
						userInfoBean.setNumber(number);
						textNumber.setText("账号已存在");
                        textNumber.setTextColor(getResources().getColor(R.color.red));
					} else {
						// The failure text goes to textNumber whichever sub-page sent the save;
						// the toast is shown in every case.
						textNumber.setText("修改失败");
                        textNumber.setTextColor(getResources().getColor(R.color.red));
                        Toast.makeText(ModifyProfileActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 60001: // 获取省市县
				// Province names are built in reply order and the one matching provinceName is
				// selected. When the spinner's selection callback fires, onItemSelected requests
				// that province's cities, whose 60002 reply fills the city spinner and requests
				// counties the same way. For example, with provinces [A, B, C] and provinceName
				// "B", provinceTempId becomes 1, B is selected, and B's code is sent to getCitys.
				AddressBean province = (AddressBean) msg.obj;
				if (province != null && province.data != null && province.data.records != null && province.data.records.size() > 0) {
					provinceList = province.data.records;
	                provinceNameList = new ArrayList<String>(); // 定义一数组
	                for (int i = 0; i < provinceList.size(); i++) {
	                    Bean bean = provinceList.get(i);
	                    // 数组中存放的是省或市或县
	                    provinceNameList.add(bean.name);
	                    
	                    // Every entry is compared, so a later duplicate name would win for
	                    // provinceTempId.
	                    if (provinceName.equals(bean.name)) {
	                    	provinceId = i;
	                    	provinceTempId = i;
	                    } else {
	                    	provinceId = 0;
	                    }
	                }
	                // 数组转换为适配器
	                provinceAdapter = new ArrayAdapter<String>(ModifyProfileActivity.this,
	                        android.R.layout.simple_spinner_item, provinceNameList);
	                provinceAdapter
	                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                spProvince.setAdapter(provinceAdapter);
	                spProvince.setSelection(provinceTempId);
				} else {
		            Log.d(TAG, "MSG_PROVINCES null");
				}
				break;
			case 60002:
				AddressBean city = (AddressBean) msg.obj;
				if (city != null && city.data != null && city.data.records != null && city.data.records.size() > 0) {
					cityList = city.data.records;
	                cityNameList = new ArrayList<String>(); // 定义一数组
	                for (int i = 0; i < cityList.size(); i++) {
	                    Bean bean = cityList.get(i);

	                    cityNameList.add(bean.name);
	                    
	                    // Same matching as the provinces, against cityName, which is the profile's
	                    // city or the last city chosen.
	                    if (cityName.equals(bean.name)) {
	                    	cityId = i;
	                    	cityTempId = i;
	                    } else {
	                    	cityId = 0;
	                    }
	                }
	                // 数组转换为适配器
	                cityAdapter = new ArrayAdapter<String>(ModifyProfileActivity.this,
	                        android.R.layout.simple_spinner_item, cityNameList);
	                cityAdapter
	                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                spCity.setAdapter(cityAdapter);
	                spCity.setSelection(cityTempId);
				} else {
		            Log.d(TAG, "MSG_CITYS null");
				}
				break;
			case 60003:
				AddressBean county = (AddressBean) msg.obj;
				if (county != null && county.data != null && county.data.records != null && county.data.records.size() > 0) {
					countyList = county.data.records;
	                countyNameList = new ArrayList<String>(); // 定义一数组
	                for (int i = 0; i < countyList.size(); i++) {
	                    Bean bean = countyList.get(i);
	                    countyNameList.add(bean.name);
	                    // Same matching against countyName; countyCode itself is only set in
	                    // onItemSelected.
	                    if (countyName.equals(bean.name)) {
	                    	countyId = i;
	                    	countyTempId = i;
	                    } else {
	                    	countyId = 0;
	                    }
	                }
	                // 数组转换为适配器
	                countyAdapter = new ArrayAdapter<String>(ModifyProfileActivity.this,
	                        android.R.layout.simple_spinner_item, countyNameList);
	                countyAdapter
	                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                spCounty.setAdapter(countyAdapter);
	                spCounty.setSelection(countyTempId);
				} else {
		            Log.d(TAG, "MSG_COUNTYS null");
				}
				break;
			// School and class lists always start at the first entry; unlike the region lists,
			// nothing is matched by name.
			case 60004: // 获取学校
				AddressBean school = (AddressBean) msg.obj;
				if (school != null && school.data != null && school.data.records != null && school.data.records.size() > 0) {
					schoolList = school.data.records;
	                schoolNameList = new ArrayList<String>(); // 定义一数组
	                for (int i = 0; i < schoolList.size(); i++) {
	                    Bean bean = schoolList.get(i);
	                    
	                    schoolNameList.add(bean.name);
	                }

	                // 数组转换为适配器
	                schoolAdapter = new ArrayAdapter<String>(ModifyProfileActivity.this,
	                        android.R.layout.simple_spinner_item, schoolNameList);
	                schoolAdapter
	                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                spSchool.setAdapter(schoolAdapter);
	                spSchool.setSelection(0);
				} else {
		            Log.d(TAG, "MSG_SCHOOL null");
				}
				break;
			case 60005: // 获取班级
				AddressBean classes = (AddressBean) msg.obj;
				if (classes != null && classes.data != null && classes.data.records != null && classes.data.records.size() > 0) {
					classList = classes.data.records;
	                classNameList = new ArrayList<String>(); // 定义一数组
	                for (int i = 0; i < classList.size(); i++) {
	                    Bean bean = classList.get(i);

	                    classNameList.add(bean.name);
	                    
	                }

	                // 数组转换为适配器
	                classAdapter = new ArrayAdapter<String>(ModifyProfileActivity.this,
	                        android.R.layout.simple_spinner_item, classNameList);
	                classAdapter
	                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                spClass.setAdapter(classAdapter);
	                spClass.setSelection(0);
				} else {
		            Log.d(TAG, "MSG_SCHOOL_CLASS null");
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * Binds views, reads the stored accounts and starts the profile request; the summary fields
     * stay empty until the 30002 reply arrives. The title bar buttons are looked up inside the
     * included layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_profile);

        relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
        btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
        btnRelease = (Button) relativeTitle.findViewById(R.id.btn_release);
        textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);

        textTitle.setText(R.string.setup_person_data);
        btnBack.setOnClickListener(this);
        btnRelease.setOnClickListener(this);

        // real_account is the full id used as the avatar cache key and vCard lookup; account is
        // the shown account name and is used as number until the profile arrives.
        loginAccount = PreferenceUtils.getPrefString(this, "real_account", ""); // 当前登陆帐号
        loginNum = PreferenceUtils.getPrefString(this, "account", ""); // 账号

        number = loginNum;

        spProvince = (Spinner) findViewById(R.id.sp_province);
        spCity = (Spinner) findViewById(R.id.sp_city);
        spCounty = (Spinner) findViewById(R.id.sp_county);
        
        editLoginName = (EditText) findViewById(R.id.edit_user_number);
        imageClear = (ImageView) findViewById(R.id.image_clear);
        editSignature = (EditText) findViewById(R.id.edit_signature);
        imageClearAddress = (ImageView) findViewById(R.id.image_clear_address);
        editAddress = (EditText) findViewById(R.id.edit_address);
        btnAvatar = (ImageView) findViewById(R.id.btn_avatar);
        imageSex = (ImageView) findViewById(R.id.image_user_sex);
        textNumber = (TextView) findViewById(R.id.text_number);
        textSignature = (TextView) findViewById(R.id.text_signature);
        textAddress = (TextView) findViewById(R.id.text_address);

        textUserNumber = (TextView) findViewById(R.id.text_user_number);
        textUserName = (TextView) findViewById(R.id.text_user_name);
        textUserSex = (TextView) findViewById(R.id.text_user_sex);
        textUserBirthday = (TextView) findViewById(R.id.text_user_birthday);
        textUserSignature = (TextView) findViewById(R.id.text_user_signature);
        textUserAddress = (TextView) findViewById(R.id.text_user_address);

        relativeSetAvatar = (RelativeLayout) findViewById(R.id.relative_set_avatar);
        relativeSetUserNumber = (RelativeLayout) findViewById(R.id.relative_user_number);
        relativeSetBirthday = (RelativeLayout) findViewById(R.id.relative_user_birthday);
        relativeSetSignature = (RelativeLayout) findViewById(R.id.relative_user_signature);
        relativeSetAddress = (RelativeLayout) findViewById(R.id.relative_user_address);

        linearFirstPage = (LinearLayout) findViewById(R.id.linear_first_page);
        linearSelectAddress = (LinearLayout) findViewById(R.id.linear_select_address);
        pro=(ProgressBar) findViewById(R.id.progress_id);
        editLoginName.setOnClickListener(this);
        relativeSetAvatar.setOnClickListener(this);
        relativeSetUserNumber.setOnClickListener(this);
        relativeSetBirthday.setOnClickListener(this);
        relativeSetSignature.setOnClickListener(this);
        relativeSetAddress.setOnClickListener(this);
        imageClear.setOnClickListener(this);
        imageClearAddress.setOnClickListener(this);
        spProvince.setOnItemSelectedListener(this);
        spCity.setOnItemSelectedListener(this);
        spCounty.setOnItemSelectedListener(this);
        pro.setVisibility(View.VISIBLE);
      
        // 查询家长信息
        ParentsProfileApi.getParentsProfile(this, mHandler);
    }
    
    /**
     * Runs the avatar flow in three steps: pick or capture, then crop, then decode and upload.
     * Each step runs only on RESULT_OK, so cancelling at any step leaves the old avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A gallery pick with no data URI falls back to the external images collection URI. The
    	// image is then cropped to 120 x 120, and the result returns under FLAG_MODIFY_FINISH.
    	if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
    		if (data != null) {
    			Uri uri=data.getData();
    			if (uri == null) {
    				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
    			selectedImagePath = CameraOprate.getRealPathFromURI(uri, ModifyProfileActivity.this);
    			Log.i(TAG, "path=" + uri.getPath());
    		    CameraOprate.cropPhoto(uri, ModifyProfileActivity.this, FLAG_MODIFY_FINISH, 120, 120);
    		}
    	} else if (requestCode == FLAG_CHOOSE_PHONE&& resultCode == RESULT_OK) {
    		// The camera wrote its picture to the file behind tempImageUri, so that file's path is
    		// kept as the fallback for the finish step.
    		selectedImagePath = tempImageUri.getPath();
    		CameraOprate.cropPhoto(tempImageUri, ModifyProfileActivity.this, FLAG_MODIFY_FINISH, 120, 120);
        } else if (requestCode == FLAG_MODIFY_FINISH&& resultCode == RESULT_OK) {
        	// The network check comes before decoding, so with no connection the cropped image is
        	// neither shown nor uploaded.
        	if (NetUtil.getNetworkState(this) == 0) {
		        Toast.makeText(this, "网络已断开，请重新连接", Toast.LENGTH_LONG).show();
		        return;
		    }
    		// A null result intent ends this step without any change.
    		if (data != null) {
    			Uri copUri = data.getData();
                // Without a result URI, the picture that went to the crop (the gallery pick or
                // the camera's file) is used instead.
                String path = selectedImagePath;
                if (copUri != null) {
                    Cursor copPicture = getContentResolver().query(copUri, null, null, null, null);
                    if (copPicture == null) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!copPicture.moveToFirst()) {
                        copPicture.close();
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The file path is read from the data column of the row returned for the
                    // crop URI.
                    path = copPicture.getString(copPicture.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    copPicture.close();
                }
                Log.i(TAG, "path=" + path);

                // The decoded bitmap is shown right away, before the upload; the same object is
                // stored in the cache once the vCard has been saved.
                final Bitmap b = BitmapFactory.decodeFile(path);
                btnAvatar.setImageBitmap(b);
                final File avatar = new File(path);
                // The vCard upload runs off the main thread. If reading the file fails,
                // nothing is uploaded. Otherwise the whole image
                // cache is then cleared, and the new bitmap is stored under loginAccount
                // so views reading the cache show it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VCard vcard = new VCard();
                        byte[] fileData = null;
                        try {
                            fileData = UserManager.getFileBytes(avatar);
                        } catch (IOException e) {
                            return;
                        }
                        vcard.setAvatar(fileData);
                        UserManager.saveUserVCard(vcard);
                        ImageCache.getInstance().clear();
                        ImageCache.getInstance().addBitmapToMemoryCache(loginAccount, b);
                    }
                }).start();
    		}
        }
    	// super is called for every request code, including the ones handled above.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    // OnClick监听
    @Override
    public void onClick(View v) {
        // With no network, every click but the on-screen back button gets a toast and is
        // ignored. The hardware back key goes through onKeyDown and is not affected.
        if (v != btnBack && NetUtil.getNetworkState(this) == 0) {
	        Toast.makeText(this, "网络已断开，请重新连接", Toast.LENGTH_LONG).show();
	        return;
	    }
    	if (v == relativeSetAvatar) { // 设置修改头像
    		// The dialog's two callbacks start the gallery pick or the camera capture, and each
    		// dismisses the dialog first.
    		ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(this){

				@Override
				public void doGoToImg() {
    				dismiss(); 
    				Intent intent_img = new Intent();
    				intent_img.setAction(Intent.ACTION_PICK);
	        		intent_img.setType("image/*");
	        		startActivityForResult(intent_img, FLAG_CHOOSE_IMG); 
				}

				@Override
				public void doGoToPhone() {
	        		dismiss();  
					// Capture starts only when external storage is mounted, since the output file
					// is written there; otherwise the tap does nothing. If no app handles the
					// capture intent, the exception is caught and nothing happens.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						try {
							localTempImageFileName = "";
							localTempImageFileName = String.valueOf((new Date())
									.getTime())
									+ ".png";
							File filePath = FILE_PIC_SCREENSHOT;
							if (!filePath.exists()) {
								filePath.mkdirs();
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(filePath, localTempImageFileName);

							tempImageUri = Uri.fromFile(f);
							// The orientation extra 0 and the output URI go with the capture
							// intent; the picture is then read from that file rather than from the
							// result intent.
							intent.putExtra(MediaStore.Images.Media.ORIENTATION,
									0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									tempImageUri);
							startActivityForResult(intent, FLAG_CHOOSE_PHONE);
						} catch (ActivityNotFoundException e) {
						}
					}
				}
            };
            AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
            // With fontSize 10 the title is 10 * 2 + 5 = 25, and the true flag makes that size in
            // dip.
            AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(fontSize * 2 + 5, true);
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            String dTitle = this.getString(R.string.gl_choose_title);
            spannable.append(dTitle);
            // Both spans cover the whole title, from 0 to its length.
            spannable.setSpan(span, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(span_size, 0, dTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            modifyAvatarDialog.setTitle(spannable);
            modifyAvatarDialog.show();
        } else if (v == btnBack) { // 返回键
            if (isFirstPage) {
                // 返回到上个界面
                finish();
            } else {
                // 返回到第一个页面
                returnFirstPage();
            }
        } else if (v == relativeSetUserNumber) { // 设置账号
            // 显示输入限制字数，输入账号，清除键有效
        	type = 1;
            // Only the account editor, its hint and the clear icon are shown; the editor is seeded
            // with the current number, so a cancel via back leaves number untouched.
            linearFirstPage.setVisibility(View.GONE);
            textNumber.setVisibility(View.VISIBLE);
            editLoginName.setVisibility(View.VISIBLE);
            btnRelease.setVisibility(View.VISIBLE);
            imageClear.setVisibility(View.VISIBLE);

            editLoginName.setText(number);
            textTitle.setText("账号名称");
            isFirstPage = false;
        } else if (v == relativeSetBirthday) { // 设置生日
        	// onCreateDialog runs only for the first showDialog with this id; later clicks show
        	// the same dialog again.
        	isFirst = true;
        	showDialog(DATE_DIALOG_ID); // 显示日期对话框

        } else if (v == relativeSetSignature) { // 设置个性签名
        	type = 2;
            linearFirstPage.setVisibility(View.GONE);
            textSignature.setVisibility(View.VISIBLE);
            editSignature.setVisibility(View.VISIBLE);
            btnRelease.setVisibility(View.VISIBLE);
            imageClear.setVisibility(View.VISIBLE);
            editSignature.setText(signature);
            textTitle.setText(R.string.setup_profile_signature);
            isFirstPage = false;
        } else if (v == relativeSetAddress) { // 设置联系地址
        	type = 3;
        	// Provinces are fetched again each time the address sub-page opens, which restarts the
        	// province, city and county chain.
        	getProvinces(); // 获取省市县
        	linearFirstPage.setVisibility(View.GONE);
        	linearSelectAddress.setVisibility(View.VISIBLE);
            btnRelease.setVisibility(View.VISIBLE);
            textAddress.setVisibility(View.VISIBLE);
            editAddress.setVisibility(View.VISIBLE);
            imageClearAddress.setVisibility(View.VISIBLE);
            textTitle.setText("联系地址");
            // Only the street part is editable as text; the region comes from the spinners.
            editAddress.setText(contactAddr);
            isFirstPage = false;
        } else if (v == btnRelease) { // 完成
        	// Only the field of the open sub-page is copied into userInfoBean, and then the whole
        	// bean is sent. The local fields change before the reply, so a failed save keeps the
        	// edited values in them, except number on a 303 reply.
        	if (type == 1) {
        		// Blank or whitespace-only names are refused locally, but the saved value is the
        		// untrimmed text, so "  ab " is sent with its spaces.
        		if (editLoginName.getText().toString().trim().equals("")) {
        			textNumber.setText("账号不能为空");
                    textNumber.setTextColor(getResources().getColor(R.color.red));
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
        		} else {
        			number = editLoginName.getText().toString();
        			userInfoBean.setNumber(number);
        		}
        	} else if (type == 2) {
        		signature = editSignature.getText().toString();
        		userInfoBean.setSignature(signature);
        	} else if (type == 3) {
        		contactAddr = editAddress.getText().toString();
        		// The region text is rebuilt from the names last chosen in the spinners, joined
        		// with no separator, so the names P, C and D give "PCD".
        		address = provinceName + cityName + countyName;
        		userInfoBean.setProvinceName(provinceName);
        		userInfoBean.setCityName(cityName);
        		userInfoBean.setCountyCode(countyCode);
        		userInfoBean.setContactAddr(contactAddr);
        	}
        	ParentsProfileApi.putParentsProfile(this, mHandler, userInfoBean);
        } else if (v == imageClear) {
            // One clear icon serves both text sub-pages, so both fields are emptied; each field is
            // refilled from its saved value when its sub-page opens.
            editSignature.setText("");
            editLoginName.setText("");
        } else if (v == imageClearAddress) {
            editAddress.setText("");
        } else if (v == editLoginName) {
            textNumber.setText("不要超过20个字");
            textNumber.setTextColor(getResources().getColor(R.color.black));
        }
    }
    
    /**
     * Maps the chosen label back to its Bean by name, and the first bean with that name wins.
     * Province and city choices only request the child list, and that list's reply drives the next
     * selection; a county choice records the name and code that the address save reads.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
    	if (parent==spProvince) { // 选择省
    		for (int i = 0; i < provinceList.size(); i++) {
                Bean bean = provinceList.get(i);
                if (bean.name.equals(provinceNameList.get(position))) {
                	getCitys(bean.value); // 获取市
                	
                	provinceName = bean.name;
                	
                	Log.d(TAG, "onItemSelected province bean.name=" + bean.name);
                	Log.d(TAG, "onItemSelected province bean.value=" + bean.value);
                	break;
                }
            }
    	} else if (parent==spCity) { // 选择市
    		for (int i = 0; i < cityList.size(); i++) {
                Bean bean = cityList.get(i);
                if (bean.name.equals(cityNameList.get(position))) {
                	getCountys(bean.value); // 获取县
                	cityName = bean.name;
                	Log.d(TAG, "onItemSelected city bean.name=" + bean.name);
                	Log.d(TAG, "onItemSelected city bean.value=" + bean.value);
                	break;
                }
            }
    	} else if (parent==spCounty) { // 选择县
    		for (int i = 0; i < countyList.size(); i++) {
                Bean bean = countyList.get(i);
                if (bean.name.equals(countyNameList.get(position))) {
                	countyName = bean.name;
                	countyCode = bean.value;
                	Log.d(TAG, "onItemSelected county bean.name=" + bean.name);
                	Log.d(TAG, "onItemSelected county bean.value=" + bean.value);
                	break;
                }
            }
    	}
    }

	/**
	 * Nothing to do: the last chosen names and code stay in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
    
	// 获取省
	private void getProvinces() {
		// The reply arrives in mHandler as 60001.
		RegisterApi.getProvinces(this, mHandler);
	}
	
	// 获取市
	private void getCitys(String province_code) {
		// The reply arrives as 60002; province_code is the value of the chosen province Bean.
		RegisterApi.getCitys(this, mHandler, province_code);
	}
	
	// 获取县
	private void getCountys(String city_code) {
		// The reply arrives as 60003; city_code is the value of the chosen city Bean.
		RegisterApi.getCountys(this, mHandler, city_code);
	}
	
	/**
	 * On a sub-page the back key is consumed and returns to the summary. On the summary, finish()
	 * is called and the event is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isFirstPage) {
				// 返回到第一个页面
	            returnFirstPage();
	            return true;
	        }
			finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Hides the views of every sub-page, not only the open one, so it works from any sub-page. It
	 * resets type to 0 and the account hint text and colour, and redraws the summary. The keyboard
	 * is hidden with two summary view window tokens, since hideSoftInputFromWindow needs a token.
	 */
	private void returnFirstPage() {
		type = 0;
		linearFirstPage.setVisibility(View.VISIBLE);
		textNumber.setVisibility(View.GONE);
        editLoginName.setVisibility(View.GONE);
        textSignature.setVisibility(View.GONE);
        textNumber.setText("不要超过20个字");
        textNumber.setTextColor(getResources().getColor(R.color.black));
        editSignature.setVisibility(View.GONE);
        linearSelectAddress.setVisibility(View.GONE);
        btnRelease.setVisibility(View.GONE);
        imageClear.setVisibility(View.GONE);
        textAddress.setVisibility(View.GONE);
        editAddress.setVisibility(View.GONE);
        imageClearAddress.setVisibility(View.GONE);
        textTitle.setText(R.string.setup_person_data);
        isFirstPage = true;
        
        textUserNumber.setText(number);
        textUserSignature.setText(signature);
        textUserAddress.setText(address + contactAddr);
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textUserNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textUserSignature.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
	}
	
	/**
	 * mMonth is held 1-based here, as getDate parses it, so one is subtracted for the picker,
	 * whose months run 0 to 11: month 5 opens as picker month 4.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DATE_DIALOG_ID:
            	Log.e(TAG, "mYear------" + mYear);
            	// mYear 0 means no birthday was parsed, so today's date is used, with the calendar
            	// month raised by one to match the 1-based form.
            	if (mYear == 0) {
            		Calendar c = Calendar.getInstance();
            		mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;
                    mDay = c.get(Calendar.DAY_OF_MONTH);
            	}
                 // The created dialog is returned for the activity to manage and reuse.
                 dialog = new DatePickerDialog(this, mDateSetListener,
        	                                        mYear, mMonth - 1, mDay);
           
                return dialog;
        }
        return null;
    }
	
	/**
	 * Builds birthday as year-MM-dd, adding one to the picker's 0-based month and zero-padding
	 * month and day, so picker month 0 and day 7 give "-01-07" after the year.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            birthday = new StringBuilder()
                .append(mYear).append("-")
                .append(pad(mMonth + 1)).append("-")
                .append(pad(mDay)).toString();
            
            textUserBirthday.setText(birthday);
            
            // The summary text changes for any date set, but a save is sent only after a click on
            // the birthday row; isFirst is cleared first, so one click sends one save.
            if (isFirst) {
            	isFirst = false;
	            userInfoBean.setBirthday(birthday);
	            ParentsProfileApi.putParentsProfile(ModifyProfileActivity.this, mHandler, userInfoBean);
            }
        }
    };
    
    /**
     * Zero-pads to two digits: 7 becomes "07", 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        }
        else {
            return "0" + String.valueOf(c);
        }
    }
    
    /**
     * Null or empty text leaves mYear, mMonth and mDay at their current values, which makes the
     * dialog fall back to today when they are still 0.
     */
    private void getDate(String birthDate) {
    	if (birthDate != null && !birthDate.equals("")) {
	    	// Splits on the first and second '-': month part "05" and day part "07" give mMonth 5
	    	// and mDay 7, with parseInt dropping the leading zero.
	    	String tempDate = birthDate.substring(birthDate.indexOf("-") + 1);
	    	mYear = Integer.parseInt(birthDate.substring(0, birthDate.indexOf("-")));
	    	mMonth = Integer.parseInt(tempDate.substring(0, tempDate.indexOf("-")));
	    	mDay = Integer.parseInt(tempDate.substring(tempDate.indexOf("-") + 1));
	    	Log.d(TAG, "mYear===" + mYear + "===mMonth===" + mMonth + "===mDay===" + mDay);
	    }
    }

}
