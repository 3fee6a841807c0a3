/*
 * Gson target where "data" is itself an array, read into a list of TeacherHomeworkData. Each entry
 * has a homework name, a snapshot URL, an end date, a string id, and submit, total, yearly and
 * monthly counts.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeacherHomeworkBean {

	/**
	 * Starts as an empty list. Unlike TeacherHomeworkAndQuestionBean there is no "records"
	 * wrapper, so the JSON "data" value must be an array.
	 */
	@SerializedName("data")
	public List<TeacherHomeworkData> mTeacherHomeworkData = new ArrayList<TeacherHomeworkBean.TeacherHomeworkData>();
	
	
	public class TeacherHomeworkData {
		/**
		 * 随堂提问名称
		 */
		@SerializedName("name")
		public String name;
		
		/**
		 * 截屏图片url
		 */
		@SerializedName("snapshot_url")
		public String snapshot_url;
		
		/**
		 * 提问次数
		 */
		@SerializedName("submit_homework_count")
		public int submit_homework_count;
		
		/**
		 * 作业截止时间
		 */
		@SerializedName("end_date")
		public long end_date;
		
		/**
		 * ID
		 */
		@SerializedName("id")
		public String id;
		
		/**
		 * 作业提交次数
		 */
		@SerializedName("homework_count")
		public int homework_count;
		
		/**
		 * 提问当年次数
		 */
		@SerializedName("homework_by_year")
		public int homework_by_year;
		
		/**
		 * 提问当月次数
		 */
		@SerializedName("homework_by_month")
		public int homework_by_month;	
	}
	
}
