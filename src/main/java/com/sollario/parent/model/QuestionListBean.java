/*
 * Gson target for a question-list reply: the JSON "data" object maps to a QuestionListData, whose
 * "records" array becomes a list of QuestionListRecord. There is one record per classroom
 * question, carrying its name, creation time, teacher name, snapshot URL, and its yearly, monthly
 * and answer counts.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionListBean {

	@SerializedName("data")
	public QuestionListData mQuestionListData = new QuestionListData();
	
	/**
	 * This is a non-static inner class, so code outside the bean creates one through an outer
	 * instance, as in bean.new QuestionListData().
	 */
	public class QuestionListData {
		
		@SerializedName("records")
		public List<QuestionListRecord> questionListRecords = new ArrayList<QuestionListRecord>();
		
		public class QuestionListRecord {
			
			@SerializedName("id")
			public String id;
			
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
			 * 教师姓名
			 */
			@SerializedName("full_name")
			public String full_name;
			
			/**
			 * 截屏图片url
			 */
			@SerializedName("question_snapshot_url")
			public String question_snapshot_url;
			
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
			
			/**
			 * 回答次数
			 */
			@SerializedName("question_answer_count")
			public int question_answer_count;
		
		}
	}
	
}
