/*
 * Gson target reading two point totals from the "data" object, app_point into appPoint and
 * box_point into boxPoint; both are ints that read as 0 when a key is missing.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class SettingScoreBean extends ResponeBase {
	
	@SerializedName("data")
	public SettingScoreData data = new SettingScoreData();
	
	public class SettingScoreData {
		/**
		 * 平板积分
		 */
		@SerializedName("app_point")
		public int appPoint;
		/**
		 * 盒子积分
		 */
		@SerializedName("box_point")
		public int boxPoint;
	}
	
}
