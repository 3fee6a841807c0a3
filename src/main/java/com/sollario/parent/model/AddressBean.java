package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 省/市/县/学校/年级/班级查询结果
 */
public class AddressBean extends ResponeBase {

	@SerializedName("data")
	public Data data;

	/**
	 * Static, like Bean, because callers create Bean with new through an import of
	 * AddressBean.Data.Bean.
	 */
	public static class Data {

		@SerializedName("records")
		public List<Bean> records;

		public static class Bean {

			/**
			 * school: org_id; class: clz_id
			 */
			@SerializedName("id")
			public String id;

			/**
			 * grade: grade_id
			 */
			@SerializedName("sep_id")
			public String sep_id;

			@SerializedName("name")
			public String name;

			/**
			 * province/city/county: the code used for the next level
			 */
			@SerializedName("value")
			public String value;

		}
	}

}
