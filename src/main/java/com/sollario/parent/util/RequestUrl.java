/*
 * Endpoint paths for the JSON APIs that return training subjects and grades, provinces, cities,
 * districts and the free training class list. Each is a path only, with no scheme or host.
 */
package com.sollario.parent.util;

public class RequestUrl {
	
	//获取培训班科目
	public static final String GET_CLASS_SUBJECT = "/api/app/training/get_subject_and_grade.json";

	//获取省列表
	public static final String URL_PROVINCES = "/api/app/regist/get_provinces.json";

	//获取市列表
	public static final String URL_CITYS = "/api/app/regist/get_province_cities.json";

	//获取区列表
	public static final String URL_COUNTYS = "/api/app/regist/get_city_districts.json";

	//免费培训班列表
	public static final String TRAINING_LIST_JSON = "/api/app/training/training_clz_list.json";
	
}
