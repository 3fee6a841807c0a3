/*
 * Gson target for a list of collected items: the JSON "data" value is an array, read straight into
 * a list of SettingCollectData. Each entry holds the collect record's own id, the collected
 * object's id and type, display fields such as name, cover and play count, and the collector's
 * name, gender, login name and role code.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SettingCollectBean extends ResponeBase {
	
	/**
	 * Starts as an empty list rather than null. Because the field is a List, the JSON value must
	 * be an array, not an object.
	 */
	@SerializedName("data")
	public List<SettingCollectData> data = new ArrayList<SettingCollectData>();
	
	/**
	 * Three identifiers sit side by side: id is the collect record, while mediaId and obj_id refer
	 * to the collected resource.
	 */
	public class SettingCollectData {
		/**
		 * 使用类型 1 课堂内教学 2 课后自我提升
		 */
		@SerializedName("file_type")
		public int fileType;
		
		/**
		 * 资源ID
		 */
		@SerializedName("media_id")
		public int mediaId;
		
		@SerializedName("tracking_code")
		public String trackingCode;
		
		/**
		 * 推荐程度
		 */
		@SerializedName("recomm_level")
		public int recommLevel;
		
		/**
		 * 创造时间
		 */
		@SerializedName("create_date")
		public String createDate;
		
		/**
		 * 播放地址
		 */
		@SerializedName("play_info_url")
		public String playInfoUrl;
		
		/**
		 * 描述
		 */
		@SerializedName("description")
		public String description;
		
		/**
		 * 资源名
		 */
		@SerializedName("tracking_name")
		public String trackingName;
		
		/**
		 * 收藏Id
		 */
		@SerializedName("id")
		public int id;
		
		/**
		 * 封面图
		 */
		@SerializedName("snapshot_url")
		public String snapshot_url;
		
		/**
		 * 名称
		 */
		@SerializedName("name")
		public String name;
		
		/**
		 * 播放数
		 */
		@SerializedName("play_cnt")
		public int playCnt;
		
		/**
		 * 资源类型
		 */
		@SerializedName("obj_type")
		public int obj_type;
		
		/**
		 * 用户登录名
		 */
		@SerializedName("user_login_name")
		public String user_login_name;
		
		/**
		 * 资源id
		 */
		@SerializedName("obj_id")
		public int obj_id;
		
		/**
		 * 收藏人名称
		 */
		@SerializedName("full_name")
		public String full_name;
		
		/**
		 * 收藏人性别
		 */
		@SerializedName("gender_type")
		public String gender_type;
		
		/**
		 * 内容
		 */
		@SerializedName("content")
		public String content;
		
		/**
		 * 角色类型 9教师 11学生 13家长
		 */
		@SerializedName("role_type")
		public int role_type;
		
	}
	
}
