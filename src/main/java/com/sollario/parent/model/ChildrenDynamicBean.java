package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 孩子动态的新消息数（作业、提问、评价）及是否有智宝
 */
public class ChildrenDynamicBean extends ResponeBase {

	@SerializedName("data")
	public Data data;

	public class Data {

		/**
		 * "N" = the child has no RZB box
		 */
		@SerializedName("has_rzb")
		public String has_rzb;

		@SerializedName("children_homework")
		public int children_homework;

		/**
		 * Spelled "quesqion", as in the key.
		 */
		@SerializedName("children_quesqion")
		public int children_quesqion;

		@SerializedName("evaluation_count")
		public int evaluation_count;

	}

}
