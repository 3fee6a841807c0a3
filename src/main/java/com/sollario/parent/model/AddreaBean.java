/*
 * Plain holder for a chosen province, city and district, each stored as a code and a display
 * value. There is one getter and one setter per field, and none of them checks its input.
 */
package com.sollario.parent.model;

/**
 * 省市区选择结果（AddreaView 选择后交给 SelectActivity）
 */
public class AddreaBean {

	/**
	 * The setters store values unchanged, so any field stays null until it is set, and a partial
	 * choice is possible.
	 */
	private String Province_code;
	private String Province_value;
	private String City_code;
	private String City_value;
	private String District_code;
	private String District_value;

	/**
	 * The accessor names mirror the field names, capitals and underscores included.
	 */
	public String getProvince_code() {
		return Province_code;
	}

	public void setProvince_code(String province_code) {
		Province_code = province_code;
	}

	public String getProvince_value() {
		return Province_value;
	}

	public void setProvince_value(String province_value) {
		Province_value = province_value;
	}

	public String getCity_code() {
		return City_code;
	}

	public void setCity_code(String city_code) {
		City_code = city_code;
	}

	public String getCity_value() {
		return City_value;
	}

	public void setCity_value(String city_value) {
		City_value = city_value;
	}

	public String getDistrict_code() {
		return District_code;
	}

	public void setDistrict_code(String district_code) {
		District_code = district_code;
	}

	public String getDistrict_value() {
		return District_value;
	}

	public void setDistrict_value(String district_value) {
		District_value = district_value;
	}

}
