/*
 * Holds the account returned at login under data: ids, login and display names, numbers, a
 * validity flag, the linked child id, mobile, sex and a numeric role.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class Login extends ResponeBase {

	public class Data {

		@SerializedName("id")
		public long id;

		@SerializedName("login")
		public String login;

		@SerializedName("name")
		public String name;

		@SerializedName("tree_no")
		public String tree_no;

		@SerializedName("user_no")
		public String user_no;

		@SerializedName("box_name")
		public String box_name;

		@SerializedName("is_valid")
		public String is_valid;

		/**
		 * The key child_id is read into childrenId; keep the annotation if the field is renamed.
		 */
		@SerializedName("child_id")
		public long childrenId;

		@SerializedName("mobile")
		public String mobile;

		@SerializedName("sex")
		public String sex;

		@SerializedName("user_role")
		public int user_role;

	}

	@SerializedName("data")
	public Data data;

}
