/*
 * Gson model of one day's usage report. data holds records, and each record has a purchase status,
 * a name, a chart series packed into one comma-separated string, and a history of media viewed
 * with their times.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 智宝某日使用时间报告（曲线数据与浏览历史）
 */
public class AboutUseTimeBean extends ResponeBase {

	@SerializedName("data")
	public AboutUseTimeData data;

	public class AboutUseTimeData {

		/**
		 * The key is singular: "record".
		 */
		@SerializedName("record")
		public List<AboutUseTimeRecord> record;

		public class AboutUseTimeRecord {

			/**
			 * "N" means no box has been bought.
			 */
			@SerializedName("userStatus")
			public String userStatus;

			@SerializedName("name")
			public String name;

			/**
			 * Comma-separated decimal numbers, e.g. "1.5,2,0.5".
			 */
			@SerializedName("data")
			public String data;

			/**
			 * Gson leaves this null when the key is missing, so readers must check before
			 * iterating.
			 */
			@SerializedName("historyList")
			public List<AboutUseTimeHistory> historyList;

			public class AboutUseTimeHistory {

				/**
				 * Milliseconds.
				 */
				@SerializedName("createDate")
				public long createDate;

				@SerializedName("mediaName")
				public String mediaName;

			}
		}
	}

}
