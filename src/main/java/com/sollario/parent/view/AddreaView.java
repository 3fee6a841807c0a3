/*
 * Shows a dialog with three chained spinners for a province, a city and a district, and passes the
 * picks to an ISpinnerSelectResult when the submit button is pressed. Provinces come from the list
 * given to the constructor. Cities and districts are fetched through RequestHandler, and the
 * replies arrive on the handler field, which refills the next spinner. Each selection goes to
 * onItemSelected, which records its code and name in an AddreaBean and, for a province or city,
 * requests the level below, so a change cascades downward. Names saved in RequestItem.sBean
 * preselect each level.
 */
package com.sollario.parent.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.sollario.parent.R;
import com.sollario.parent.model.AddreaBean;
import com.sollario.parent.model.AddressBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.util.ISpinnerSelectResult;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.RequestHandler;
import com.sollario.parent.util.RequestItem;

import java.util.ArrayList;
import java.util.List;

public class AddreaView extends Dialog implements
		android.widget.AdapterView.OnItemSelectedListener {

	private Spinner province_view;
	private Spinner city_view;
	private Spinner area_view;
	private Context context;
	private Button sumbitBtn;
	/**
	 * Province entries from the caller. Index i matches row i of the province spinner, and init
	 * reads list.get(selectIndex), so the list must not be empty.
	 */
	private List<AddressBean.Data.Bean> list;
	/**
	 * cityList and areaList are swapped by each non-empty reply and set to null for 全国. Spinner
	 * positions index into them, so each must stay aligned with its spinner's adapter.
	 */
	private List<AddressBean.Data.Bean> cityList;
	private List<AddressBean.Data.Bean> areaList;
	/**
	 * Created anew in each onCreate and filled field by field as selections change; the submit
	 * button passes this same object out.
	 */
	private AddreaBean addrea;
	private ISpinnerSelectResult select;
	private String title;
	
	/**
	 * Each request/response pair is handed to RequestHandler, and only the response codes are
	 * matched in handler.
	 */
	private static final int GET_CITY_REQUEST = 4101;
	private static final int GET_CITY_RESPONE = 4102;
	
	private static final int GET_AREA_REQUEST = 4104;
	private static final int GET_AREA_RESPONE = 4103;

	public AddreaView(Context context, int theme,
			List<AddressBean.Data.Bean> list, ISpinnerSelectResult select) {
		super(context, theme);
		this.context = context;
		this.list = list;
		this.select = select;
	}

	/**
	 * Submits whatever addrea holds at that moment, so a level whose reply has not arrived keeps
	 * its earlier value or stays unset.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			select.selectResult(addrea);
			dismiss();
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addrea = new AddreaBean();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Shows the title stored by setTitle, so set it before the dialog is first shown; a later
		// setTitle call does not reach the window.
		super.setTitle(title);
		setContentView(R.layout.addres_item_layout);
		province_view = (Spinner) findViewById(R.id.spinner_province);
		city_view = (Spinner) findViewById(R.id.spinner_city);
		area_view = (Spinner) findViewById(R.id.spinner_area);
		sumbitBtn = (Button) findViewById(R.id.sumbit_btn);
		province_view.setOnItemSelectedListener(this);
		city_view.setOnItemSelectedListener(this);
		area_view.setOnItemSelectedListener(this);
		// The listeners are attached first so the preselected province, and the city list it
		// loads, reach onItemSelected.
		init();
		sumbitBtn.setOnClickListener(click);
	};
	
	/**
	 * Preselects the saved province name, or row 0 when sBean is null, the name is empty or
	 * nothing matches. The loop keeps the last match: a name found at rows 1 and 3 selects row 3.
	 * Cities for that row are then requested at once.
	 */
	private void init() {
		String priviceName = null;
		if(RequestItem.sBean != null && RequestItem.sBean.getSELECT_PRIVINCE() != null && RequestItem.sBean.getSELECT_PRIVINCE().length() > 0){
			priviceName = RequestItem.sBean.getSELECT_PRIVINCE();
		}
		int selectIndex = 0;
		List<String> privinceNameList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			AddressBean.Data.Bean bean = list.get(i);
			privinceNameList.add(bean.name);
			if (bean.name.equals(priviceName)) {
				selectIndex = i;
			}
		}
		ArrayAdapter<String> provinceAaAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, privinceNameList);
		provinceAaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province_view.setAdapter(provinceAaAdapter);
		province_view.setSelection(selectIndex);
		getCity(list.get(selectIndex).value);
	}
	
	/**
	 * Requests the cities of province code pc; the reply comes back to handler as
	 * GET_CITY_RESPONE. With no network nothing is requested, and the city spinner keeps its
	 * contents.
	 */
	private void getCity(String pc){
		// 0 means no network connection
		if(NetUtil.getNetworkState(context) != 0){
			RequestParams params = new RequestParams();
			params.put("province_code", pc);
			RequestHandler handler_city = new RequestHandler(context, handler, "/api/app/regist/get_province_cities.json", params, GET_CITY_RESPONE, GET_CITY_REQUEST);
			handler_city.getRequest();
		} else {
			NetUtil.setNetworkMethod(context);
		}
	}
	
	/**
	 * Same steps as getCity, for the districts of city code cc, with the reply coming back as
	 * GET_AREA_RESPONE.
	 */
	private void getArea(String cc){
		if(NetUtil.getNetworkState(context) != 0){
			RequestParams params = new RequestParams();
			params.put("city_code", cc);
			RequestHandler handler_district = new RequestHandler(context, handler,  "/api/app/regist/get_city_districts.json", params, GET_AREA_RESPONE, GET_AREA_REQUEST);
			handler_district.getRequest();
		} else {
			NetUtil.setNetworkMethod(context);
		}
	}
	
	/**
	 * Runs on the looper of the thread that builds the dialog. A reply that fails to parse or has
	 * no records is dropped, and the spinner and its list stay as they were.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CITY_RESPONE:
				String cityInfo = (String) msg.obj;
				AddressBean city = JsonParser.fromJsonObject(cityInfo, AddressBean.class);
				if(city == null || city.data == null || city.data.records == null || city.data.records.size() <= 0){
					break;
				}
				// The list is swapped before the adapter, so positions for the new rows index into
				// matching entries.
				cityList = city.data.records;
				int select = 0;
				List<String> cityNameList = new ArrayList<String>();
				for (int i=0; i<cityList.size(); i++) {
					AddressBean.Data.Bean bean = cityList.get(i);
					cityNameList.add(bean.name);
					// Picks the row whose name equals the saved city, else row 0: records [X, Y]
					// with saved name Y give select = 1.
					if(RequestItem.sBean != null && RequestItem.sBean.getSELECT_CITY() != null && RequestItem.sBean.getSELECT_CITY().length() > 0 &&
						bean.name.equals(RequestItem.sBean.getSELECT_CITY())){
						select = i;
					}
				}
				ArrayAdapter<String> cityAaAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, cityNameList);
				cityAaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				city_view.setAdapter(cityAaAdapter);
				// The resulting city selection reaches onItemSelected, which records it and
				// requests that city's districts.
				city_view.setSelection(select);
				break;
			case GET_AREA_RESPONE:
				String areaInfo = (String) msg.obj;
				AddressBean area = JsonParser.fromJsonObject(areaInfo, AddressBean.class);
				if(area == null || area.data == null || area.data.records == null || area.data.records.size() <= 0){
					break;
				}
				// Same steps as the city branch, kept aligned with areaList and the saved district
				// name.
				areaList = area.data.records;
				int select2 = 0;
				List<String> areaNameList = new ArrayList<String>();
				for (int i=0; i<areaList.size(); i++) {
					AddressBean.Data.Bean bean = areaList.get(i);
					areaNameList.add(bean.name);
					if(RequestItem.sBean != null && RequestItem.sBean.getSELECT_AREA() != null && RequestItem.sBean.getSELECT_AREA().length() > 0 && 
							bean.name.equals(RequestItem.sBean.getSELECT_AREA())){
						select2 = i;
					}
				}
				ArrayAdapter<String> districtAaAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, areaNameList);
				districtAaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				area_view.setAdapter(districtAaAdapter);
				area_view.setSelection(select2);
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Tells the spinners apart by reference and reads the entry at position from the list
		// behind that spinner.
		if (parent == province_view) {
			AddressBean.Data.Bean bean = list.get(position);
			addrea.setProvince_code(bean.value);
			addrea.setProvince_value(bean.name);
			// Any province except 全国 loads its cities. 全国 instead empties both lower spinners and
			// blanks the city and district fields, so no earlier pick is submitted with it.
			if(!"全国".equals(bean.name)){
				getCity(bean.value);
			} else {
				cityList = null;
				ArrayAdapter<String> cityAaAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, new ArrayList<String>());
				cityAaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				city_view.setAdapter(cityAaAdapter);
				areaList = null;
				ArrayAdapter<String> districtAaAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, new ArrayList<String>());
				districtAaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				area_view.setAdapter(districtAaAdapter);
				addrea.setCity_code("");
				addrea.setCity_value("");
				addrea.setDistrict_code("");
				addrea.setDistrict_value("");
			}
		} else if (parent == city_view) {
			AddressBean.Data.Bean bean = cityList.get(position);
			addrea.setCity_code(bean.value);
			addrea.setCity_value(bean.name);
			// District fields are not cleared here; they change only when a district reply selects
			// a row.
			getArea(bean.value);
		} else if (parent == area_view) {
			AddressBean.Data.Bean bean = areaList.get(position);
			addrea.setDistrict_code(bean.value);
			addrea.setDistrict_value(bean.name);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public String getTitle() {
		return title;
	}

	/**
	 * Overloads Dialog.setTitle for a String and only stores the value for onCreate to apply.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
