/*
 * Gson target holding two top-level arrays, "subject_list" and "grade_list", read into lists of
 * SubjectBean and SchoolClassBean. Each entry is a code, a name and a long sep_id, and subjects
 * also carry extra_val.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Its nested classes are static, so they can be built with new SubjectListBean.SubjectBean()
 * without an outer instance.
 */
public class SubjectListBean {

	/**
	 * 学科列表
	 */
	@SerializedName("subject_list")
	public List<SubjectBean> subject_list = new ArrayList<SubjectListBean.SubjectBean>();
	
	/**
	 * 年级列表
	 */
	@SerializedName("grade_list")
	public List<SchoolClassBean> grade_list = new ArrayList<SubjectListBean.SchoolClassBean>();
	
	/**
	 * 学科数据
	 */
	public static class SubjectBean {
		
		@SerializedName("code")
		public String code;
		
		@SerializedName("extra_val")
		public String extra_val;
		
		@SerializedName("name")
		public String name;
		
		@SerializedName("sep_id")
		public long sep_id;
		
	}
	
	/**
	 * 年级数据
	 */
	public static class SchoolClassBean {
		
		@SerializedName("code")
		public String code;
		
		@SerializedName("name")
		public String name;
		
		@SerializedName("sep_id")
		public long sep_id;
		
	}
}
