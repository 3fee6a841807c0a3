/*
 * Holds the profile fields a parent edits, to be sent when the profile is saved. Every field is a
 * string that stays null until its setter is called. The class does no checks, formatting or
 * defaults, so each value goes out exactly as the caller set it.
 */
package com.sollario.parent.model;

/**
 * 家长资料修改时提交的数据
 */
public class UserInfoBean {

	private String name;
	private String number;
	private String birthday;
	private String signature;
	/**
	 * The place is given by province and city names but by a county code.
	 */
	private String provinceName;
	private String cityName;
	private String countyCode;
	/**
	 * Kept as a string, like every other field here, even when it holds a number.
	 */
	private String userId;
	private String genderType;
	private String contactAddr;
	private String studentNo;
	private String userSchool;
	private String userClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGenderType() {
		return genderType;
	}

	public void setGenderType(String genderType) {
		this.genderType = genderType;
	}

	public String getContactAddr() {
		return contactAddr;
	}

	public void setContactAddr(String contactAddr) {
		this.contactAddr = contactAddr;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	/**
	 * School and class have setters only, so once set they can't be read back through this class.
	 */
	public void setUserSchool(String userSchool) {
		this.userSchool = userSchool;
	}

	public void setUserClass(String userClass) {
		this.userClass = userClass;
	}

}
