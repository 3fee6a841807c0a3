/*
 * Carries the six course-search filters (subject, grade, course type, province, city and area) as
 * strings behind plain getters and setters. It is Serializable, so a filled instance can be passed
 * on by Java serialization.
 */
package com.sollario.parent.model;

import java.io.Serializable;

//作为课程搜索要传递的实体类SELECT_SUBJECT,SELECT_GRADE,SELECT_TYPE,SELECT_PRIVINCE,SELECT_CITY,SELECT_AREA
public class SelectBean implements Serializable {
	
	/**
	 * Each filter starts as an empty string, so getters return non-null until a setter is handed
	 * null. Setters store the argument as given, with no checks or trimming.
	 */
	private String SELECT_SUBJECT = "";//学科
	private String SELECT_GRADE = "";//年级
	private String SELECT_TYPE = "";//课程类别
	private String SELECT_PRIVINCE = "";//省份
	private String SELECT_CITY = "";//城市
	private String SELECT_AREA = "";//地区
	
	public String getSELECT_SUBJECT() {
		return SELECT_SUBJECT;
	}
	public void setSELECT_SUBJECT(String sELECT_SUBJECT) {
		SELECT_SUBJECT = sELECT_SUBJECT;
	}
	public String getSELECT_GRADE() {
		return SELECT_GRADE;
	}
	public void setSELECT_GRADE(String sELECT_GRADE) {
		SELECT_GRADE = sELECT_GRADE;
	}
	public String getSELECT_TYPE() {
		return SELECT_TYPE;
	}
	public void setSELECT_TYPE(String sELECT_TYPE) {
		SELECT_TYPE = sELECT_TYPE;
	}
	public String getSELECT_PRIVINCE() {
		return SELECT_PRIVINCE;
	}
	public void setSELECT_PRIVINCE(String sELECT_PRIVINCE) {
		SELECT_PRIVINCE = sELECT_PRIVINCE;
	}
	public String getSELECT_CITY() {
		return SELECT_CITY;
	}
	public void setSELECT_CITY(String sELECT_CITY) {
		SELECT_CITY = sELECT_CITY;
	}
	public String getSELECT_AREA() {
		return SELECT_AREA;
	}
	public void setSELECT_AREA(String sELECT_AREA) {
		SELECT_AREA = sELECT_AREA;
	}
}
