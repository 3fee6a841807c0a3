/*
 * Lets the user choose training-class search filters (subject, grade, address and class type) and
 * returns them to the caller. onCreate restores the previous filter from intent extras, shows the
 * labels kept in the static RequestItem.sBean, and starts two requests; the handler fills subList,
 * gradeList and cityList from the replies, each with a leading "全部" or "全国" entry. Tapping a row
 * opens a CustomDialog or an AddreaView over the matching list, and the chosen item comes back
 * through selectResult, which updates the label, sBean and the id or code fields. The 完成 button
 * returns those fields with result code 100.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.adapter.AdapterList;
import com.sollario.parent.model.AddreaBean;
import com.sollario.parent.model.AddressBean;
import com.sollario.parent.model.AddressBean.Data.Bean;
import com.sollario.parent.model.SelectBean;
import com.sollario.parent.model.SubjectListBean;
import com.sollario.parent.model.SubjectListBean.SchoolClassBean;
import com.sollario.parent.model.SubjectListBean.SubjectBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.util.ISpinnerSelectResult;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.RequestHandler;
import com.sollario.parent.util.RequestItem;
import com.sollario.parent.view.AddreaView;
import com.sollario.parent.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索条件选择
 */
public class SelectActivity extends BaseActivity implements
		View.OnClickListener, ISpinnerSelectResult {

	private Context mContext;
	private Button btn_come_back;
	private Button btn_release;
	private ProgressBar progressBar;

	private TextView text_title;

	private RelativeLayout address_layout;
	private RelativeLayout subject_layout;
	private RelativeLayout grade_layout;
	private RelativeLayout type_layout;

	private TextView subject_text;
	private TextView grade_text;
	private TextView addr_text;
	private TextView type_text;

	private TitleAdapt titleAdapt;
	private List<SubjectBean> subList;
	private List<SchoolClassBean> gradeList;
	private List<Bean> cityList;
	private AddreaView add;

	/**
	 * Both ids are the filter passed in, 0 if none, until the user picks. The "全部" entries also
	 * carry sep_id 0, so "not chosen" and "all" send the same value.
	 */
	private long sub_sep_id, grad_sep_id;

	/**
	 * These are the codes passed in, null if none, until an address is picked in the AddreaView
	 * dialog.
	 */
	private String province_code, city_code, district_code;
	private List<String> typeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call stays above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_activity);
		// The filter applied last, kept until something else is picked.
		sub_sep_id = getIntent().getLongExtra("subject_id", 0);
		grad_sep_id = getIntent().getLongExtra("grade_id", 0);
		province_code = getIntent().getStringExtra("province_code");
		city_code = getIntent().getStringExtra("city_code");
		district_code = getIntent().getStringExtra("district_code");
		type_name = getIntent().getStringExtra("clz_type");
		findViews();
		// The subject/grade request goes through the network check, while the province request
		// below is sent either way; its reply arrives as what 4100, and 4099 has no branch in the
		// handler.
		getClzSubject();
		new RequestHandler(mContext, handler,
				"/api/app/regist/get_provinces.json", null, 4100, 4099)
				.getRequest();
	}

	private void findViews() {
		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		btn_come_back.setOnClickListener(this);

		btn_release = (Button) findViewById(R.id.btn_release);
		// Clearing the drawables makes the release button show only the 完成 text.
		btn_release.setCompoundDrawables(null, null, null, null);
		btn_release.setVisibility(View.VISIBLE);
		btn_release.setText("完成");
		btn_release.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress_id);
		progressBar.setVisibility(View.VISIBLE);

		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.select);

		typeList.add("全部");
		typeList.add("地面班");
		typeList.add("网络班");

		subject_layout = (RelativeLayout) findViewById(R.id.subject_layout);
		grade_layout = (RelativeLayout) findViewById(R.id.grade_layout);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);

		subject_text = (TextView) findViewById(R.id.subject_text);
		grade_text = (TextView) findViewById(R.id.grade_text);
		addr_text = (TextView) findViewById(R.id.addr_text);
		type_text = (TextView) findViewById(R.id.type_text);

		subject_layout.setOnClickListener(this);
		grade_layout.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		type_layout.setOnClickListener(this);

		// sBean is static, so it holds the labels of the last picks across openings of this
		// screen, while the ids and codes come from the intent. Empty parts are skipped when the
		// address label is built: a province "P" with city "C" and an empty area shows "PC".
		if (RequestItem.sBean != null) {
			if (RequestItem.sBean.getSELECT_SUBJECT() != null
					&& RequestItem.sBean.getSELECT_SUBJECT().length() > 0) {
				subject_text.setText(RequestItem.sBean.getSELECT_SUBJECT());
			}
			if (RequestItem.sBean.getSELECT_GRADE() != null
					&& RequestItem.sBean.getSELECT_GRADE().length() >0) {
				grade_text.setText(RequestItem.sBean.getSELECT_GRADE());
			}
			if (RequestItem.sBean.getSELECT_PRIVINCE() != null
					&& RequestItem.sBean.getSELECT_PRIVINCE().length() > 0) {
				StringBuffer sb = new StringBuffer(
						RequestItem.sBean.getSELECT_PRIVINCE());
				if (RequestItem.sBean.getSELECT_CITY() != null
						&& RequestItem.sBean.getSELECT_CITY().length() > 0)
					sb.append(RequestItem.sBean.getSELECT_CITY());
				if (RequestItem.sBean.getSELECT_AREA() != null
						&& RequestItem.sBean.getSELECT_AREA().length() >0)
					sb.append(RequestItem.sBean.getSELECT_AREA());
				addr_text.setText(sb.toString());
			}
			if (RequestItem.sBean.getSELECT_TYPE() != null
					&& RequestItem.sBean.getSELECT_TYPE().length() > 0) {
				type_text.setText(RequestItem.sBean.getSELECT_TYPE());
			}
		}
	}

	private void getClzSubject() {
		// A network state of 0 skips the request and calls setNetworkMethod instead, so subList
		// and gradeList stay null and those rows do nothing when tapped.
		if (NetUtil.getNetworkState(mContext) != 0) {

			RequestParams params = new RequestParams();

			new RequestHandler(mContext, handler,
					"/api/app/training/get_subject_and_grade.json", params,
					4097,
					4098).getRequest();

		} else {
			NetUtil.setNetworkMethod(mContext);
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and can touch the views
	 * directly.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 4097:
				String result = (String) msg.obj;
				JSONObject json;
				JSONObject jsonObject;
				try {
					json = new JSONObject(result);
					int code = Integer.valueOf(json.getInt("code"));
					// Only a code of 0 fills the lists; any other code leaves them as they were,
					// which is null on the first reply.
					if (code == 0) {
						jsonObject = json.getJSONObject("data");
						SubjectListBean listBean = JsonParser.fromJsonObject(
								jsonObject.toString(), SubjectListBean.class);
						if (listBean != null) {
							subList = listBean.subject_list;
							SubjectBean bean = new SubjectBean();
							bean.code = "-1";
							bean.sep_id = 0;
							bean.name = "全部";
							// Each "全部" entry is inserted at index 0 so it is listed first, with
							// sep_id 0 like the default id.
							subList.add(0, bean);
					
							gradeList = listBean.grade_list;
							SchoolClassBean cBean = new SchoolClassBean();
							cBean.sep_id = 0;
							cBean.code = "-1";
							cBean.name = "全部";
							gradeList.add(0, cBean);
						}
					
				}
				// Hidden once the reply is parsed, whatever the code; the catch below hides it
				// when parsing throws.
				progressBar.setVisibility(View.GONE);
				} catch (JSONException e1) {
					e1.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}

				break;
			case 4100:
				String str = (String) msg.obj;
				AddressBean city = JsonParser.fromJsonObject(str,
						AddressBean.class);
				// cityList is replaced only by a non-empty record list; otherwise it stays null
				// and the address row ignores taps.
				if (city != null && city.data != null
						&& city.data.records != null
						&& city.data.records.size() > 0) {
					cityList = city.data.records;
					
					// The "全国" entry goes first, with id and sep_id "0" and an empty value.
					Bean c = new Bean();
					c.id = "0";
					c.sep_id = "0";
					c.name = "全国";
					c.value = "";
					cityList.add(0, c);
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * One adapter serves all three lists: SubjectBean and SchoolClassBean items show their name,
	 * and anything else is cast to String, as the entries of typeList are.
	 */
	class TitleAdapt extends AdapterList {

		public TitleAdapt(Context context, List<?> lists) {
			super(context, lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag and skips the inflate and the
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.myspinner_dropdown_items, null);
				viewHolder = new ViewHolder();

				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.text1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Object obj = (Object) getItem(position);
			if (obj instanceof SubjectBean) {
				SubjectBean sub = (SubjectBean) obj;
				viewHolder.textView.setText(sub.name);
			} else if (obj instanceof SchoolClassBean) {
				SchoolClassBean grade = (SchoolClassBean) obj;
				viewHolder.textView.setText(grade.name);
			} else
				viewHolder.textView.setText((String) obj);

			return convertView;
		}

		public class ViewHolder {
			TextView textView;
		}

	}

	@Override
	public void onClick(View v) {
		// Each filter row opens its dialog only once its list exists; typeList is filled in
		// findViews, but the other three lists wait for their server replies.
		switch (v.getId()) {
		case R.id.subject_layout:
			if (subList != null) {
				titleAdapt = new TitleAdapt(mContext, subList);
				CustomDialog dialog = new CustomDialog(mContext,
						R.style.DialogCus, titleAdapt, this);
				dialog.show();
			}
			break;
		case R.id.grade_layout:
			if (gradeList != null) {
				titleAdapt = new TitleAdapt(mContext, gradeList);
				CustomDialog dialog = new CustomDialog(mContext,
						R.style.DialogCus, titleAdapt, this);
				dialog.show();
			}
			break;
		case R.id.address_layout:
			if (cityList != null) {
				add = new AddreaView(mContext, R.style.DialogCus, cityList, this);
				add.show();
			}
			break;
		case R.id.type_layout:
			if (typeList != null) {
				titleAdapt = new TitleAdapt(mContext, typeList);
				CustomDialog dialog = new CustomDialog(mContext,
						R.style.DialogCus, titleAdapt, this);
				dialog.show();
			}
			break;
		case R.id.btn_come_back:
			finish();
			break;
		case R.id.btn_release:

			// The result is returned with code 100. Ids are 0 and codes or clz_type are null for
			// anything never picked, here or in the filter passed in.
			Bundle bundle = new Bundle();
			bundle.putLong("subject_id", sub_sep_id);
			bundle.putLong("grade_id", grad_sep_id);
			bundle.putString("province_code", province_code);
			bundle.putString("city_code", city_code);
			bundle.putString("district_code", district_code);
			bundle.putString("clz_type", type_name);
			// The target class starts nothing here; setResult only hands the extras back to the
			// activity that started this one for a result.
			Intent intent = new Intent(mContext, TrainingCenterActivity.class);
			intent.putExtras(bundle);
			// 通过intent将父Activity传递的值
			setResult(100, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the clz_type extra until a type is picked. Picking "全部" stores that literal string,
	 * unlike the ids, which use 0.
	 */
	private String type_name;

	@Override
	public void selectResult(Object obj) {

		// Created on first use, so that picks made here are still shown when the screen opens
		// again.
		if (RequestItem.sBean == null)
			RequestItem.sBean = new SelectBean();

		// Dispatch depends on the item's class; the final branch receives the plain strings from
		// typeList.
		if (obj instanceof SubjectBean) {
			SubjectBean sub = (SubjectBean) obj;
			subject_text.setText(sub.name);
			RequestItem.sBean.setSELECT_SUBJECT(sub.name);
			subject_text.setTextColor(Color.RED);
			sub_sep_id = sub.sep_id;
		} else if (obj instanceof SchoolClassBean) {
			SchoolClassBean grade = (SchoolClassBean) obj;
			grade_text.setText(grade.name);
			RequestItem.sBean.setSELECT_GRADE(grade.name);
			grade_text.setTextColor(Color.RED);
			grad_sep_id = grade.sep_id;
		} else if (obj instanceof AddreaBean) {
			AddreaBean bean = (AddreaBean) obj;
			addr_text.setText(bean.getProvince_value() + bean.getCity_value()
					+ bean.getDistrict_value());
			RequestItem.sBean.setSELECT_PRIVINCE(bean.getProvince_value());
			RequestItem.sBean.setSELECT_CITY(bean.getCity_value());
			RequestItem.sBean.setSELECT_AREA(bean.getDistrict_value());
			addr_text.setTextColor(Color.RED);

			// All three codes are replaced together by one address pick.
			province_code = bean.getProvince_code();
			city_code = bean.getCity_code();
			district_code = bean.getDistrict_code();
		} else {

			type_text.setText((String) obj);
			RequestItem.sBean.setSELECT_TYPE((String) obj);
			type_text.setTextColor(Color.RED);

			type_name = (String) obj;
		}
	}
}
