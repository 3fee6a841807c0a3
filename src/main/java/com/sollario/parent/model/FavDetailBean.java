/*
 * Describes one favourited post as parsed by Gson from data: the post, media and author ids, the
 * author's name, gender, login and avatar, the text, and like and favourite flags held as strings.
 * It also holds two nested lists, one of media items and one of comments, whose element types are
 * declared in other model classes.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏详情
 */
public class FavDetailBean {

	public class FavDetailData {

		@SerializedName("id")
		public int id;

		@SerializedName("media_id")
		public int media_id;
		@SerializedName("user_role")
		public int user_role;
		@SerializedName("content")
		public String content;
		@SerializedName("full_name")
		public String full_name;
        @SerializedName("gender_type")
		public String gender_type;

		@SerializedName("create_date")
		public long create_date;

		@SerializedName("avatar_url")
		public String avatar_url;
		
		@SerializedName("is_good")
		public String is_good;
		
		@SerializedName("is_fav")
		public String is_fav;

		/**
		 * Elements are parsed into the nested media type of ClassDynamicBean, so a change to that
		 * class changes what this list accepts.
		 */
		@SerializedName("media_list")
		public List<ClassDynamicBean.ClassDynamicData.ClassDynamicMedia> media_list = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamicMedia>();

		@SerializedName("media_comments")
		public List<ClassDynMediaComment> media_comments = new ArrayList<ClassDynMediaComment>();

		@SerializedName("login_name")
		public String login_name;

		@SerializedName("name")
		public String name;

		@SerializedName("user_id")
		public int user_id;
	}

	@SerializedName("data")
	public FavDetailData favDetailData = new FavDetailData();

}
