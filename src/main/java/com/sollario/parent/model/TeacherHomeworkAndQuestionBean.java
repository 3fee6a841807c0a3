/*
 * Gson target whose "data" object holds a "records" array of TeacherHomeworkRecord entries. Each
 * record carries both homework fields (end date, class name, submit and homework counts, yearly
 * and monthly homework counts) and question fields (snapshot URL, answer count, yearly and monthly
 * question counts), so one type covers both kinds of item.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeacherHomeworkAndQuestionBean {

	@SerializedName("data")
	public TeacherHomeworkData mTeacherHomeworkData = new TeacherHomeworkData();
	
	
	public class TeacherHomeworkData {
		
		@SerializedName("records")
		public List<TeacherHomeworkRecord> teacherHomeworkRecords = new ArrayList<TeacherHomeworkAndQuestionBean.TeacherHomeworkData.TeacherHomeworkRecord>();
		
		/**
		 * Which fields a reply fills is up to the server. Missing int counts read as 0 and missing
		 * strings as null, so a 0 does not distinguish an absent value from a real zero. Two
		 * snapshot keys exist side by side, question_snapshot_url and snapshot_url.
		 */
		public class TeacherHomeworkRecord {
			/**
			 * 随堂提问名称
			 */
			@SerializedName("name")
			public String name;
			
			/**
			 * 提问时间（只显示到日期）
			 */
			@SerializedName("create_date")
			public long create_date;
			
			/**
			 * 作业截止时间
			 */
			@SerializedName("end_date")
			public long end_date;
			
			/**
			 * 班级名称
			 */
			@SerializedName("clz_name")
			public String clz_name;
			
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
			 * 截屏图片url
			 */
			@SerializedName("question_snapshot_url")
			public String question_snapshot_url;
			
			/**
			 * 提问当年次数
			 */
			@SerializedName("homework_by_year")
			public int homework_by_year;
			
			/**
			 *提问当月次数
			 */
			@SerializedName("homework_by_month")
			public int homework_by_month;
			
			/**
			 * 回答次数
			 */
			@SerializedName("question_answer_count")
			public int question_answer_count;
			
			/**
			 * 老师姓名
			 */
			@SerializedName("full_name")
			public String full_name;
			
			
			/**
			 * 未提交人数
			 */
			@SerializedName("submit_homework_count")
			public int submit_homework_count;
			
			/**
			 * 截屏图片url
			 */
			@SerializedName("snapshot_url")
			public String snapshot_url;
			
			/**
			 * 提问当年次数
			 */
			@SerializedName("question_by_year")
			public int question_by_year;
			
			/**
			 * 提问当月次数
			 */
			@SerializedName("question_by_month")
			public int question_by_month;
		}
	}
	
	
}
