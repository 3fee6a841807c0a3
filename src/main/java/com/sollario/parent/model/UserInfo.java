/*
 * Maps a reply about one user: Gson fills data from the "data" object, next to the code and
 * message that ResponeBase maps.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 不在通讯录中的用户资料（按 jid 查询）
 */
public class UserInfo extends ResponeBase {

	/**
	 * Stays null when the reply has no "data" key.
	 */
	@SerializedName("data")
	public UserInfoData data;

	public class UserInfoData {

		@SerializedName("id")
		public int id;

		@SerializedName("mobile_no")
		public String mobile_no;

		@SerializedName("login_name")
		public String login_name;

		@SerializedName("name")
		public String name;

		@SerializedName("user_role")
		public int user_role;

		@SerializedName("gender")
		public String gender;

		/**
		 * A long, unlike the other fields, which are ints or strings.
		 */
		@SerializedName("last_upd_date")
		public long last_upd_date;

		@SerializedName("is_valid")
		public String is_valid;

	}

}
