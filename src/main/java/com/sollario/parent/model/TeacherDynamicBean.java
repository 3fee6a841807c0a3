/*
 * Gson target for a teacher-parent activity summary. The "data" object pairs each of four
 * categories (class questions, items about me, class events and homework answers) with a count and
 * a list URL.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class TeacherDynamicBean {

	@SerializedName("data")
	public TeacherParentDynamicData mTeacherParentDynamicData = new TeacherParentDynamicData();
	
	
	/**
	 * The counts are ints that read as 0 when a key is absent, while the URL fields stay null.
	 */
	public class TeacherParentDynamicData {
		/**
		 * 随堂问答数
		 */
		@SerializedName("question_count")
		public int question_count;
		
		/**
		 * 与我相关数
		 */
		@SerializedName("about_me_count")
		public int about_me_count;
		
		/**
		 * 班级活动数
		 */
		@SerializedName("class_event_count")
		public int class_event_count;
		
		/**
		 * 随堂问答接口
		 */
		@SerializedName("question_list_url")
		public String question_list_url;
		
		/**
		 * 与我相关接口
		 */
		@SerializedName("about_me_list_url")
		public String about_me_list_url;
		
		/**
		 * 班级活动接口
		 */
		@SerializedName("class_event_list_url")
		public String class_event_list_url;
		
		/**
		 * 作业考试回答数
		 */
		@SerializedName("homework_answer_count")
		public int homework_answer_count;
		
		/**
		 * 作业考试回答接口
		 */
		@SerializedName("homework_answer_list_url")
		public String homework_answer_list_url;
		
	}
}
