/*
 * Gson model of a banner list. Each record pairs the image to show with the app id it opens.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏中心/资讯中心顶部轮播图
 */
public class BannerBean extends ResponeBase {

	@SerializedName("data")
	public Data data;

	public class Data {

		/**
		 * Null when the response lacks records.
		 */
		@SerializedName("records")
		public List<Banner> records;

		public class Banner {

			/**
			 * The app id opened by the banner.
			 */
			@SerializedName("banner_id")
			public int banner_id;

			@SerializedName("banner_image_url")
			public String banner_image_url;

		}
	}

}
