/*
 * Lets the user choose a delivery address and hands it back to the calling screen as the activity
 * result. onCreate asks for the province list and the parent's profile. mHandler fills the three
 * spinners and prefills the text fields when those replies arrive. The spinners cascade: picking a
 * province requests its cities, and picking a city requests its counties. Picking a county stores
 * its district code. On commit, the typed fields, the chosen names and that code are put into a
 * Bundle under fixed keys, returned with RESULT_OK, and the activity closes.
 */
package com.sollario.parent;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollario.parent.api.ParentsProfileApi;
import com.sollario.parent.api.RegisterApi;
import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.ParentsProfileBean;

import java.util.ArrayList;
import java.util.List;

public class ModifyDeliveryAddressActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private static final String TAG = ModifyDeliveryAddressActivity.class.getSimpleName();

	private Context mContext;
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private Button commitDeliveryAddressBtn;
	private EditText deliveryBuyerNameEditText;
	private EditText deliveryBuyerAddressEditText;
	private EditText deliveryBuyerPhoneNumEditText;
	private EditText deliveryZipEditText;
	private Spinner spProvince;
	/**
	 * Name of the chosen province. It stays null until a selection matches a record, and on commit
	 * it is returned as it is, null included; the city and county names below work the same way.
	 */
	private String spProvinceStr;
	private Spinner spCity;
	private String spCityStr;
	private Spinner spCounty;
	private String spCountyStr;

	private String deliveryBuyerName;
	private String deliveryBuyerAddress;
	private String deliveryBuyerPhoneNum;
	private String deliveryZip;

	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> countyAdapter;
	/**
	 * Raw records from the latest reply for each level. The matching name lists are built from
	 * them in the same order and back the spinner adapters, so position i in a spinner refers to
	 * record i.
	 */
	private List<AddressBean.Data.Bean> provinceList;
	private List<AddressBean.Data.Bean> cityList;
	private List<AddressBean.Data.Bean> countyList;
	private List<String> provinceNameList;
	private List<String> cityNameList;
	private List<String> countyNameList;
	private ParentsProfileBean parentsProfileBean;
	/**
	 * Taken from the selected county record's sep_id, not its value, and null until a county has
	 * been selected.
	 */
	private String rec_addr_district_code;

	// 获取家长的详细信息
	private final static int MSG_GET_PERENTINFO = 30002;
	// 省
	private final static int MSG_PROVINCES = 60001;
	// 市
	private final static int MSG_CITYS = 60002;
	// 县
	private final static int MSG_COUNTYS = 60003;

	/**
	 * Created along with the activity, so its messages run on the main thread, which is why each
	 * case can update views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_PERENTINFO:
				parentsProfileBean = (ParentsProfileBean) msg.obj;
				if (parentsProfileBean != null && parentsProfileBean.data != null) {
					// A gender of "F" adds the mother suffix to the name; any other value, null
					// included, adds the father suffix.
					if (parentsProfileBean.data.gender == "F" || "F".equals(parentsProfileBean.data.gender))
						deliveryBuyerNameEditText.setText(parentsProfileBean.data.name + "妈妈");
					else
						deliveryBuyerNameEditText.setText(parentsProfileBean.data.name + "爸爸");
					deliveryBuyerAddressEditText.setText(parentsProfileBean.data.contact_addr);
					deliveryBuyerPhoneNumEditText.setText(parentsProfileBean.data.mobile_no);
					// The zip field always starts with this fixed default, whatever the profile
					// holds.
					deliveryZipEditText.setText("518000");
				}
				break;
			case MSG_PROVINCES:
				AddressBean provincesAddress = (AddressBean) msg.obj;
				// A null reply, missing data or an empty record list is only logged, and the
				// spinner keeps its previous adapter and choices.
				if (provincesAddress != null && provincesAddress.data != null && provincesAddress.data.records != null
						&& provincesAddress.data.records.size() > 0) {
					provinceList = provincesAddress.data.records;
					provinceNameList = new ArrayList<String>();
					for (int i = 0; i < provinceList.size(); i++) {
						AddressBean.Data.Bean bean = provinceList.get(i);
						provinceNameList.add(bean.name);
					}
					// A new adapter replaces the old one on every reply. Selecting index 0 lets
					// the selection listener run for the first province, which sends the city
					// request.
					provinceAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
							provinceNameList);
					provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spProvince.setAdapter(provinceAdapter);
					spProvince.setSelection(0);
				} else {
					Log.d(TAG, "MSG_PROVINCES null");
				}
				break;
			case MSG_CITYS:
				AddressBean cityAddress = (AddressBean) msg.obj;
				if (cityAddress != null && cityAddress.data != null && cityAddress.data.records != null
						&& cityAddress.data.records.size() > 0) {
					// Because selecting the first city sends a county request, each new city list
					// also refreshes the county level.
					cityList = cityAddress.data.records;
					cityNameList = new ArrayList<String>();
					for (int i = 0; i < cityList.size(); i++) {
						AddressBean.Data.Bean bean = cityList.get(i);
						cityNameList.add(bean.name);
					}

					cityAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
							cityNameList);
					cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spCity.setAdapter(cityAdapter);
					spCity.setSelection(0);
				} else {
					Log.d(TAG, "MSG_CITYS null");
				}
				break;
			case MSG_COUNTYS:
				AddressBean countyAddress = (AddressBean) msg.obj;
				if (countyAddress != null && countyAddress.data != null && countyAddress.data.records != null
						&& countyAddress.data.records.size() > 0) {
					countyList = countyAddress.data.records;
					countyNameList = new ArrayList<String>();
					for (int i = 0; i < countyList.size(); i++) {
						AddressBean.Data.Bean bean = countyList.get(i);
						countyNameList.add(bean.name);
					}
					countyAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
							countyNameList);
					countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spCounty.setAdapter(countyAdapter);
					spCounty.setSelection(0);
				} else {
					Log.d(TAG, "MSG_COUNTYS null");
				}
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.modify_delivery_address);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("送货地址管理");
		commitDeliveryAddressBtn = (Button) findViewById(R.id.commit_delivery_address_btn);
		deliveryBuyerNameEditText = (EditText) findViewById(R.id.delivery_buyer_name);
		deliveryBuyerAddressEditText = (EditText) findViewById(R.id.delivery_buyer_address);
		deliveryBuyerPhoneNumEditText = (EditText) findViewById(R.id.delivery_buyer_phone_number);
		deliveryZipEditText = (EditText) findViewById(R.id.delivery_zip);
		spProvince = (Spinner) findViewById(R.id.sp_province);
		spCity = (Spinner) findViewById(R.id.sp_city);
		spCounty = (Spinner) findViewById(R.id.sp_county);
		spProvince.setOnItemSelectedListener(this);
		spCity.setOnItemSelectedListener(this);
		spCounty.setOnItemSelectedListener(this);
		commitDeliveryAddressBtn.setOnClickListener(this);
		// The two requests are sent together, and their replies may arrive in either order because
		// each case updates different views.
		RegisterApi.getProvinces(this, mHandler);
		ParentsProfileApi.getParentsProfile(this, mHandler);
	}

	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			finish();
		} else if (v == commitDeliveryAddressBtn) {
			// Text is read only at commit time, so any edits made to the prefilled profile values
			// are what get returned.
			deliveryBuyerName = deliveryBuyerNameEditText.getText().toString();
			deliveryBuyerAddress = deliveryBuyerAddressEditText.getText().toString();
			deliveryBuyerPhoneNum = deliveryBuyerPhoneNumEditText.getText().toString();
			deliveryZip = deliveryZipEditText.getText().toString();
			Intent mIntent = new Intent();

			Bundle mBundle = new Bundle();
			mBundle.putString("spProvinceStr", spProvinceStr);
			mBundle.putString("spCityStr", spCityStr);
			mBundle.putString("spCountyStr", spCountyStr);
			mBundle.putString("deliveryBuyerName", deliveryBuyerName);
			mBundle.putString("deliveryBuyerAddress", deliveryBuyerAddress);
			mBundle.putString("deliveryBuyerPhoneNum", deliveryBuyerPhoneNum);
			mBundle.putString("deliveryZip", deliveryZip);
			// A caller reading this key gets null if no county record was ever matched.
			mBundle.putString("rec_addr_district_code", rec_addr_district_code);
			mIntent.putExtras(mBundle);

			// The caller receives the result only if it started this screen expecting a result.
			setResult(Activity.RESULT_OK, mIntent);

			finish();
		}

	}

	private void getCitys(String province_code) {
		RegisterApi.getCitys(this, mHandler, province_code);
	}

	private void getCountys(String city_code) {
		RegisterApi.getCountys(this, mHandler, city_code);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The record is found by comparing each record's name with the name at the selected
		// position. If two records share a name, the first one wins, and its value is sent as the
		// city request code.
		if (parent == spProvince) {
			for (int i = 0; i < provinceList.size(); i++) {
				AddressBean.Data.Bean bean = provinceList.get(i);
				if (bean.name.equals(provinceNameList.get(position))) {
					spProvinceStr = provinceNameList.get(position);
					getCitys(bean.value);
					Log.d(TAG, "onItemSelected province bean.name=" + bean.name);
					Log.d(TAG, "onItemSelected province bean.value=" + bean.value);
					break;
				}
			}
		} else if (parent == spCity) {
			for (int i = 0; i < cityList.size(); i++) {
				AddressBean.Data.Bean bean = cityList.get(i);
				if (bean.name.equals(cityNameList.get(position))) {
					spCityStr = cityNameList.get(position);
					getCountys(bean.value);
					Log.d(TAG, "onItemSelected city bean.name=" + bean.name);
					Log.d(TAG, "onItemSelected city bean.value=" + bean.value);
					break;
				}
			}
		} else if (parent == spCounty) {
			for (int i = 0; i < countyList.size(); i++) {
				AddressBean.Data.Bean bean = countyList.get(i);
				if (bean.name.equals(countyNameList.get(position))) {
					spCountyStr = countyNameList.get(position);
					// Selecting a county ends the cascade: no further request is made, and only
					// the name and district code are stored.
					rec_addr_district_code = bean.sep_id;
					Log.d(TAG, "onItemSelected county bean.name=" + bean.name);
					Log.d(TAG, "onItemSelected county bean.value=" + bean.value);
					break;
				}
			}
		}

	}

	/**
	 * Leaving nothing selected keeps the previously stored names and code.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
