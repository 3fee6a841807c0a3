/*
 * Lists who has answered a homework item as Gson-parsed records under data, each with an id, user
 * name, avatar URL, creation time and an is_answer flag kept as a string.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAnswerBean {

	public class HomeworkAnswerData {

		public class HomeworkAnswerRecord {

			@SerializedName("id")
			public String id;

			@SerializedName("user_name")
			public String user_name;

			@SerializedName("avatar_url")
			public String avatar_url;

			@SerializedName("create_date")
			public long create_date;

			@SerializedName("is_answer")
			public String is_answer;
		}

		/**
		 * The field names here and on data differ from the keys records and data, so only the
		 * annotations tie them to the JSON.
		 */
		@SerializedName("records")
		public List<HomeworkAnswerRecord> homeworkAnswerBeanRecords = new ArrayList<HomeworkAnswerRecord>();
	}

	@SerializedName("data")
	public HomeworkAnswerData mHomeworkAnswerBeanData = new HomeworkAnswerData();
}
