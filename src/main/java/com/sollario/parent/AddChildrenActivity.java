/*
 * Lets a parent pick a child's school through a chain of dependent spinners, then either registers
 * the child or, in edit mode, hands the chosen school and class back to the caller. Each level's
 * list arrives through mHandler as the reply to a RegisterApi request. The handler fills that
 * level's spinner, and the resulting selection in onItemSelected requests the next level, so the
 * order is province, city, county, school, grade and then class. The ids picked along the way
 * (districtCode, org_id, grade_id, clz_id) and gender_type are shared state, read when the confirm
 * button is pressed. The isUpdate extra chooses between adding the child through ParentsProfileApi
 * and returning an edit result.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.R;
import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.api.RegisterApi;
import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.AddressBean.Data.Bean;
import com.sollario.parent.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection and radio listener, so each callback branches on which
 * view raised it.
 */
public class AddChildrenActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = AddChildrenActivity.class.getSimpleName();
	private Context mContext;
	private TextView tv_title,tv_editSchool;
	private Spinner spProvince, spCity, spCounty, spClass, spSchool, spGrade;
	private List<String> provinceNameList, cityNameList, countyNameList,
			classNameList, schoolNameList, gradeNameList;
	/**
	 * Each bean list holds the records behind one spinner. The matching name list holds bean.name
	 * at the same index, which is what the spinner shows and what onItemSelected matches against.
	 */
	private List<Bean> provinceList;
	private List<Bean> cityList;
	private List<Bean> countyList;
	private List<Bean> schoolList;
	private List<Bean> classList;
	private List<Bean> gradeList;
	private ArrayAdapter<String> provinceAdapter, cityAdapter, countyAdapter,
			classAdapter, schoolAdapter, gradeAdapter;
	private RadioButton rb_boy, rb_girl;
	private ProgressBar pb_progress;
	private EditText et_childName;
	private Button btnConfirm, btn_back, btn_release;
	private RelativeLayout layout_add;
	/**
	 * Ids taken from the selections: org_id is the school bean's id, grade_id is the grade bean's
	 * sep_id and clz_id is the class bean's id, while districtCode below is the county bean's
	 * value. Each stays null until its level has been selected.
	 */
	private String org_id, clz_id, grade_id;
	private String child_name, gender_type, districtCode;
	private boolean isUpdate = false;
	/**
	 * Reused buffer for the edit-mode school description; it is emptied before each rebuild so
	 * texts do not pile up.
	 */
	private StringBuffer sbSchool = new StringBuffer();
	/**
	 * Display names of the current selection at each level. The handler sets each one to the
	 * default entry when a list loads, and onItemSelected updates them only in edit mode, where
	 * they are joined for tv_editSchool and the result.
	 */
	private String provinceName, cityName, countyName, schoolName, gradeName,
			className;

	/**
	 * Handles API results keyed by msg.what. List replies carry an AddressBean and the add-child
	 * reply carries a JSON string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30008: // add children result
				String strResult = (String) msg.obj;
				// The progress bar is hidden before parsing, so it also clears when the reply is
				// not valid JSON.
				pb_progress.setVisibility(View.INVISIBLE);
				try {
					JSONObject jObj = new JSONObject(strResult);
					if (jObj.has("code")) {
						// Code 305 is treated as success: its message is shown and the screen
						// closes. Any other code keeps the screen open and shows the message with
						// the code appended, e.g. "msg:500". A reply without a code key only hides
						// the progress bar.
						if (jObj.getInt("code") == 305) {
							Toast.makeText(mContext,
									jObj.getString("message"),
									Toast.LENGTH_SHORT).show();
							finish();
						} else
							Toast.makeText(
									mContext,
									jObj.getString("message") + ":"
											+ jObj.getInt("code"),
									Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 60001: // provinces
				AddressBean addressBean = (AddressBean) msg.obj;
				// A null or empty list only logs, leaving any earlier provinces in the spinner.
				if (addressBean != null && addressBean.data != null
						&& addressBean.data.records != null
						&& addressBean.data.records.size() > 0) {
					provinceList = addressBean.data.records;
					provinceNameList = new ArrayList<String>();
					for (int i = 0; i < provinceList.size(); i++) {
						Bean bean = provinceList.get(i);
						provinceNameList.add(bean.name);
					}
					provinceAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item,
							provinceNameList);
					provinceAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Setting a new adapter makes the spinner report a selection, which reaches
					// onItemSelected and requests the cities for that province. This is how the
					// cascade moves forward without user input.
					spProvince.setAdapter(provinceAdapter);
					spProvince.setSelection(0);
					// Keeps the name in step with the default selection; in add mode this is the
					// only place it is set.
					provinceName= provinceNameList.get(0);
				} else
					Log.d(TAG, "MSG_PROVINCES null");
				break;
			case 60002: // cities
				AddressBean addressBean1 = (AddressBean) msg.obj;
				if (addressBean1 != null && addressBean1.data != null
						&& addressBean1.data.records != null
						&& addressBean1.data.records.size() > 0) {
					cityList = addressBean1.data.records;
					cityNameList = new ArrayList<String>();
					for (int i = 0; i < cityList.size(); i++) {
						Bean bean = cityList.get(i);
						cityNameList.add(bean.name);
					}
					cityAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, cityNameList);
					cityAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// As with provinces, the new selection here leads to the county request.
					spCity.setAdapter(cityAdapter);
					spCity.setSelection(0);
					cityName= cityNameList.get(0);
				} else
					Log.d(TAG, "MSG_CITYS null");
				break;
			case 60003: // counties
				AddressBean addressBean2 = (AddressBean) msg.obj;
				if (addressBean2 != null && addressBean2.data != null
						&& addressBean2.data.records != null
						&& addressBean2.data.records.size() > 0) {
					countyList = addressBean2.data.records;
					countyNameList = new ArrayList<String>();
					for (int i = 0; i < countyList.size(); i++) {
						Bean bean = countyList.get(i);
						countyNameList.add(bean.name);
					}
					countyAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item,
							countyNameList);
					countyAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spCounty.setAdapter(countyAdapter);
					// Counties default to the second entry (index 1) when there is one, else the
					// first. countyName must use the same index.
					int countyIndex = countyNameList.size() > 1 ? 1 : 0;
					// For example, three counties select index 1 and a single county selects index
					// 0. That selection then sets districtCode and requests the schools.
					spCounty.setSelection(countyIndex);
					countyName= countyNameList.get(countyIndex);
				} else
					Log.d(TAG, "MSG_COUNTYS null");
				break;
			case 60004: // schools
				AddressBean addressBean3 = (AddressBean) msg.obj;
				if (addressBean3 != null && addressBean3.data != null
						&& addressBean3.data.records != null
						&& addressBean3.data.records.size() > 0) {
					schoolList = addressBean3.data.records;
					schoolNameList = new ArrayList<String>();
					for (int i = 0; i < schoolList.size(); i++) {
						Bean bean = schoolList.get(i);
						schoolNameList.add(bean.name);
					}
					schoolAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item,
							schoolNameList);
					schoolAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The school selection that follows sets org_id and requests that school's
					// grades.
					spSchool.setAdapter(schoolAdapter);
					spSchool.setSelection(0);
					schoolName= schoolNameList.get(0);
				} else
					Log.d(TAG, "MSG_SCHOOL null");
				break;
			case 60005: // school classes
				AddressBean addressBean4 = (AddressBean) msg.obj;
				if (addressBean4 != null && addressBean4.data != null
						&& addressBean4.data.records != null
						&& addressBean4.data.records.size() > 0) {
					classList = addressBean4.data.records;
					classNameList = new ArrayList<String>();
					for (int i = 0; i < classList.size(); i++) {
						Bean bean = classList.get(i);
						classNameList.add(bean.name);
					}
					classAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, classNameList);
					classAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spClass.setAdapter(classAdapter);
					spClass.setSelection(0);
					className= classNameList.get(0);
				} else {
					Log.d(TAG, "MSG_SCHOOL_CLASS null");
					// A class list exists only after an earlier successful load, so classNameList
					// and classAdapter are also non-null here. The list is emptied and clz_id
					// reset so the previous school's class id is not kept.
					if (classList != null) {
						classList.clear();
						classNameList.clear();
						classAdapter.notifyDataSetChanged();
						clz_id = "";
					}
				}
				break;
			case 60007: // grades
				AddressBean addressBean6 = (AddressBean) msg.obj;
				if (addressBean6 != null && addressBean6.data != null
						&& addressBean6.data.records != null
						&& addressBean6.data.records.size() > 0) {
					gradeList = addressBean6.data.records;
					gradeNameList = new ArrayList<String>();
					for (int i = 0; i < gradeList.size(); i++) {
						Bean bean = gradeList.get(i);
						gradeNameList.add(bean.name);
					}
					gradeAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, gradeNameList);
					gradeAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Grade selection requests classes for org_id and the grade, so org_id must
					// already have been set by the school selection.
					spGrade.setAdapter(gradeAdapter);
					spGrade.setSelection(0);
					gradeName=gradeNameList.get(0);
				} else {
					Log.d(TAG, "MSG_GRADE null");
					// A school with no grades also clears the previous school's classes.
					if (classList != null) {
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

	};
	/**
	 * isLoad marks that the first class selection in edit mode has not been seen yet. hasUpdate
	 * records a later class selection, and it decides whether confirm returns new school data.
	 */
	private boolean isLoad=true;
	private boolean hasUpdate=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners are wired before the province request, so the spinners exist when
		// the handler gets the reply.
		setContentView(R.layout.activity_addchildren);
		mContext = this;
		findViews();
		getProvinces();
		super.onCreate(savedInstanceState);
	}

	private void findViews() {
		String schoolInfo = null;
		Intent intent = getIntent();
		if (intent != null) {
			// isUpdate turns on edit mode; info is the current school text, shown in tv_editSchool
			// while layout_add is hidden.
			isUpdate = intent.getBooleanExtra("isUpdate", false);
			schoolInfo = intent.getStringExtra("info");
		}
		btn_back = (Button) findViewById(R.id.btn_come_back);
		btn_back.setOnClickListener(this);
		btn_release = (Button) findViewById(R.id.btn_release);
		btn_release.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.text_title);
		tv_title.setText("添加子女信息");
		if (isUpdate) {
			tv_title.setText("修改子女信息");
		}
		pb_progress = (ProgressBar) findViewById(R.id.progress_id);
		et_childName = (EditText) findViewById(R.id.edit_child_name);
		rb_boy = (RadioButton) findViewById(R.id.rbtn_dad);
		rb_girl = (RadioButton) findViewById(R.id.rbtn_ma);
		spProvince = (Spinner) findViewById(R.id.sp_province);
		spCity = (Spinner) findViewById(R.id.sp_city);
		spCounty = (Spinner) findViewById(R.id.sp_county);
		spSchool = (Spinner) findViewById(R.id.sp_school);
		spClass = (Spinner) findViewById(R.id.sp_class);
		spGrade = (Spinner) findViewById(R.id.sp_grade);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		tv_editSchool = (TextView) findViewById(R.id.tv_editSchool);
		
		if (isUpdate) {
			btnConfirm.setText("修改");
			layout_add.setVisibility(View.GONE);
			tv_editSchool.setVisibility(View.VISIBLE);
			if (schoolInfo != null) {
				tv_editSchool.setText(schoolInfo);
			}
		}
		btnConfirm.setOnClickListener(this);

		spProvince.setOnItemSelectedListener(this);
		spCity.setOnItemSelectedListener(this);
		spCounty.setOnItemSelectedListener(this);
		spSchool.setOnItemSelectedListener(this);
		spClass.setOnItemSelectedListener(this);
		spGrade.setOnItemSelectedListener(this);

		rb_boy.setOnCheckedChangeListener(this);
		rb_girl.setOnCheckedChangeListener(this);
		// Called after the listeners are attached, so that when this changes the button's state,
		// onCheckedChanged sets gender_type to "M".
		rb_boy.setChecked(true);
	}

	private void getProvinces() {
		// Each request method passes mHandler, which receives the result under the message code of
		// that list.
		RegisterApi.getProvinces(this, this.mHandler);
	}

	private void getCitys(String province_code) {
		RegisterApi.getCitys(this, this.mHandler, province_code);
	}

	private void getCountys(String city_code) {
		RegisterApi.getCountys(this, this.mHandler, city_code);
	}

	private void getSchools(String district_code) {
		RegisterApi.getSchools(this, this.mHandler, district_code);
	}

	private void getClasses(String org_id, String grade_id) {
		RegisterApi.getClasses(this, this.mHandler, org_id, grade_id);
	}

	private void getGrade(String org_id) {
		RegisterApi.getGrade(this, this.mHandler, org_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Edit mode never calls the server. It returns RESULT_OK, with extras only if the
			// class was changed. className is sent as the grade name followed by the class name,
			// e.g. grade "A" and class "1" give "A1".
			if(isUpdate)
			{
				Intent intent=new Intent();
			    if(hasUpdate){
			    intent.putExtra("schoolName", schoolName);
				intent.putExtra("className", gradeName+className);
				intent.putExtra("org_id", org_id);
				intent.putExtra("clz_id", clz_id);
			    }
				setResult(RESULT_OK,intent);
				finish();
				return;
			}
			
			// The name is trimmed, so a name made only of spaces counts as empty and stops the
			// request.
			child_name = et_childName.getText().toString().trim();
			if (child_name.length() == 0 || child_name == null) {
				Toast.makeText(mContext, "请输入孩子姓名！", Toast.LENGTH_SHORT).show();
				return;
			}

			// With no connection nothing is sent and no message is shown. Otherwise the stored
			// account and password are sent with the selected ids, and the reply comes back as
			// message 30008.
			if (isConnectingToInternet()) {
				pb_progress.setVisibility(View.VISIBLE);
				String phone = PreferenceUtils.getPrefString(mContext,
						"account", "");
				String password = PreferenceUtils.getPrefString(mContext,
						"password", "");
				ParentsProfileApi.addChildren(mContext, mHandler, org_id,
						clz_id, phone, password, child_name, gender_type,
						districtCode);
			}
			break;
		case R.id.btn_come_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked sets gender_type; the other button being unchecked is
		// ignored.
		if (buttonView == rb_boy) {
			if (isChecked)
				gender_type = "M";
		} else if (buttonView == rb_girl) {
			if (isChecked)
				gender_type = "F";
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == spProvince) {
			// Finds the bean by name rather than by position. When names repeat, the first bean
			// with that name wins.
			for (int i = 0; i < provinceList.size(); i++) {
				Bean bean = provinceList.get(i);
				if (bean.name.equals(provinceNameList.get(position))) {
					if(isUpdate)
					provinceName=bean.name;
					getCitys(bean.value);
					Log.d(TAG, "onItemSelected province bean.name=" + bean.name);
					Log.d(TAG, "onItemSelected province bean.value="
							+ bean.value);
					break;
				}
			}
		} else if (parent == spCity) {
			for (int i = 0; i < cityList.size(); i++) {
				Bean bean = cityList.get(i);
				if (bean.name.equals(cityNameList.get(position))) {
					if(isUpdate)
					cityName=bean.name;
					getCountys(bean.value);
					Log.d(TAG, "onItemSelected city bean.name=" + bean.name);
					Log.d(TAG, "onItemSelected city bean.value=" + bean.value);
					break;
				}
			}
		} else if (parent == spCounty) {
			for (int i = 0; i < countyList.size(); i++) {
				Bean bean = countyList.get(i);
				if (bean.name.equals(countyNameList.get(position))) {
					if(isUpdate)
					countyName=bean.name;
					// districtCode is set only here, so it always reflects the last selected
					// county.
					districtCode = bean.value;
					getSchools(bean.value);
					Log.d(TAG, "onItemSelected county bean.name=" + bean.name);
					Log.d(TAG, "onItemSelected county bean.value=" + bean.value);
					break;
				}
			}
		} else if (parent == spSchool) {
			for (int i = 0; i < schoolList.size(); i++) {
				Bean bean = schoolList.get(i);
				if (bean.name.equals(schoolNameList.get(position))) {
					if(isUpdate)
					schoolName=bean.name;
					// The school's id becomes org_id, which both the grade and class requests
					// need.
					org_id = bean.id;
					getGrade(org_id);
					Log.d(TAG, "onItemSelected school bean.id=" + bean.id);
					Log.d(TAG, "onItemSelected school bean.name=" + bean.name);
					break;
				}
			}
		} else if (parent == spClass) {
			for (int i = 0; i < classList.size(); i++) {
				Bean bean = classList.get(i);
				if (bean.name.equals(classNameList.get(position))) {
					
					if(isUpdate)
					{	
						className=bean.name;
					// the first selection comes from loading the list, not from the user
					if(!isLoad){
						if(sbSchool.length()>0){
							sbSchool.delete(0, sbSchool.length());
						}
						// For example, the names P, C, D, S, G and K are joined without separators
						// as "PCDSGK". Setting hasUpdate makes confirm return the new ids.
						sbSchool.append(provinceName+cityName+countyName+schoolName+gradeName+className);
						tv_editSchool.setText(sbSchool.toString());
						hasUpdate=true;
					}
					// Cleared after every class selection in edit mode, so only the first one is
					// skipped, even if the user made it.
					isLoad=false;
					}
					clz_id = bean.id;
					Log.d(TAG, "onItemSelected class bean.id=" + bean.id);
					Log.d(TAG, "onItemSelected class bean.name=" + bean.name);
					break;
				}
			}
		} else if (parent == spGrade) {
			for (int i = 0; i < gradeList.size(); i++) {
				Bean bean = gradeList.get(i);
				if (bean.name.equals(gradeNameList.get(position))) {
					// sep_id, not id, is the grade key passed to the class request.
					grade_id = bean.sep_id;
					if(isUpdate)
					gradeName=bean.name;
					getClasses(org_id, grade_id);
					Log.d(TAG, "onItemSelected class bean.id=" + bean.id);
					Log.d(TAG, "onItemSelected class bean.name=" + bean.name);
					break;
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
