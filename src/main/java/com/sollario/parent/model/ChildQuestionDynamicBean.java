/*
 * Gson model of a child's question feed. Each record carries the question, its class and subject,
 * its homework, the question's media and the answers, and each answer has its own media list.
 * Media entries at both levels have the same four fields: a type code, a URL, a snapshot and text
 * content.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 孩子的提问动态（问题、媒体及回答）
 */
public class ChildQuestionDynamicBean extends ResponeBase {

	@SerializedName("data")
	public ChildQuestionDynamicData data;

	public class ChildQuestionDynamicData {

		@SerializedName("records")
		public List<ChildQuestionDynamicRecord> records;

		public class ChildQuestionDynamicRecord {

			@SerializedName("id")
			public long id;

			/**
			 * The question title.
			 */
			@SerializedName("name")
			public String name;

			@SerializedName("full_name")
			public String full_name;

			/**
			 * The Java field is clz_Name while the JSON key is clz_name, so code must use the
			 * field's spelling.
			 */
			@SerializedName("clz_name")
			public String clz_Name;

			@SerializedName("subject_name")
			public String subject_name;

			@SerializedName("login_name")
			public String login_name;

			@SerializedName("homework_id")
			public long homework_id;

			@SerializedName("homework_name")
			public String homework_name;

			/**
			 * Milliseconds.
			 */
			@SerializedName("homework_end_date")
			public long homework_end_date;

			/**
			 * The JSON keys media_list and answer_list map to the camel-case fields mediaList and
			 * answerList.
			 */
			@SerializedName("media_list")
			public List<ChildQuestionMediaList> mediaList;

			@SerializedName("answer_list")
			public List<ChildQuestionDynamicAnswerList> answerList;

			public class ChildQuestionMediaList {

				/**
				 * 1 video, 2 audio, 3 image, 4 text
				 */
				@SerializedName("file_type_dsid")
				public int file_type_dsid;

				@SerializedName("media_url")
				public String media_url;

				@SerializedName("media_snapshot")
				public String media_snapshot;

				@SerializedName("media_content")
				public String media_content;

			}

			public class ChildQuestionDynamicAnswerList {

				@SerializedName("full_name")
				public String full_name;

				/**
				 * 4 = parent
				 */
				@SerializedName("role_user")
				public int role_user;

				/**
				 * "M" / "F"
				 */
				@SerializedName("gender_type")
				public String gender_type;

				/**
				 * Same JSON key as the question's media list, but bound to a separate class with
				 * the same four fields.
				 */
				@SerializedName("media_list")
				public List<ChildQuestionAnwerMediaList> mediaList;

				public class ChildQuestionAnwerMediaList {

					@SerializedName("file_type_dsid")
					public int file_type_dsid;

					@SerializedName("media_content")
					public String media_content;

					@SerializedName("media_snapshot")
					public String media_snapshot;

					@SerializedName("media_url")
					public String media_url;

				}
			}
		}
	}

}
