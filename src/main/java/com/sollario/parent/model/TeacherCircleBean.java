/*
 * Gson target for a feed of teacher posts: a message string plus a "data" object whose "records"
 * array becomes TeacherCircleRecord entries. Each record holds the teacher's name, login and
 * avatar; the post's name, content, dates, cover and media URLs; an attendance type; two reply
 * flags; and a nested "media_list" of attachments. Both the top level and the data object extend
 * PageBase, so whatever that base declares is read at each level.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeacherCircleBean extends PageBase {

	@SerializedName("message")
	public String message;
	@SerializedName("data")
	public TeacherCircleData mTeacherCircleData = new TeacherCircleData();
	
	public class TeacherCircleData extends PageBase {
		
		@SerializedName("records")
		public List<TeacherCircleRecord> teacherCircleRecords = new ArrayList<TeacherCircleBean.TeacherCircleData.TeacherCircleRecord>();
		
		public class TeacherCircleRecord {
			
			/**
			 * 老师信息更新后的头像
			 */
			@SerializedName("avatar_url")
			public String avatar_url;
			
			/**
			 * 老师姓名
			 */
			@SerializedName("full_name")
			public String full_name;
			
			/**
			 * 老师登录名
			 */
			@SerializedName("login_name")
			public String login_name;
			
			/**
			 * 内容
			 */
			@SerializedName("content")
			public String content;
			
			/**
			 * 公告名称
			 */
			@SerializedName("name")
			public String name;
			
			/**
			 * 创建时间
			 */
			@SerializedName("create_date")
			public long create_date;
			
			/**
			 * 公告截止日期
			 */
			@SerializedName("end_date")
			public long end_date;
			
			/**
			 * GoodId,即公告ID
			 */
			@SerializedName("id")
			public int id;
			
			/**
			 * 视频或图片地址,显示封面
			 */
			@SerializedName("snapshot_url")
			public String snapshot_url;
			
			/**
			 * 音频或视频地址, 点击播放
			 */
			@SerializedName("media_url")
			public String media_url;
			
			/**
			 * 	查看老师信息
			 */
			@SerializedName("attend_type_dsid")
			public int attend_type_dsid;
			
			/**
			 * 文件类型
			 */
			@SerializedName("file_type")
			public int file_type;
			
			/**
			 * 多媒体ID
			 */
			@SerializedName("media_id")
			public int media_id;
			
			/**
			 * 查看老师信息
			 */
			@SerializedName("attend_type_name")
			public String attend_type_name;
			
			/**
			 * 查看老师信息 值=id
			 */
			@SerializedName("type_id")
			public int type_id;
			
			/**
			 * 老师考勤通知是否已回复(0 未回复 1已回复)
			 */
			@SerializedName("is_has_answer_homework")
			public String is_has_answer_homework;
			
			/**
			 * 老师考勤提醒问答是否已回复(0 未回复 1已回复)
			 */
			@SerializedName("is_has_homework_support")
			public String is_has_homework_support;
			
			/**
			 * Starts as an empty list. Each attachment carries its own file type, id, snapshot and
			 * URL, separate from the record's single media_url and snapshot_url.
			 */
			@SerializedName("media_list")
			public List<TeacherCircleMediaList> mediaList = new ArrayList<TeacherCircleBean.TeacherCircleData.TeacherCircleRecord.TeacherCircleMediaList>();
			
			public class TeacherCircleMediaList {
				
				@SerializedName("file_type_dsid")
				public int file_type_dsid;
				
				/**
				 * Here media_id is a String while the record's own media_id is an int, so
				 * comparing the two needs a conversion.
				 */
				@SerializedName("media_id")
				public String media_id;
				
				@SerializedName("media_snapshot")
				public String media_snapshot;
				
				@SerializedName("media_url")
				public String media_url;
			}
		}
	}
}
