package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 孩子的家庭群组列表
 */
public class ChildGroupListBean extends ResponeBase {

	/**
	 * Starts non-null: callers read data.records without checking data.
	 */
	@SerializedName("data")
	public Data data = new Data();

	public class Data {

		@SerializedName("records")
		public List<ChildGroupList> records;

	}

}
