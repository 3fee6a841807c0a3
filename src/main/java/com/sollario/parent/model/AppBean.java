package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏中心应用列表（分页）
 */
public class AppBean extends ResponeBase {

	@SerializedName("data")
	public Data data;

	public class Data {

		/**
		 * Non-empty when there are more pages.
		 */
		@SerializedName("next_page")
		public String next_page;

		@SerializedName("records")
		public List<App> records;

		public class App {

			@SerializedName("id")
			public int id;

			/**
			 * The package name; also the downloaded file's name.
			 */
			@SerializedName("app_name")
			public String app_name;

			@SerializedName("display_name")
			public String display_name;

			@SerializedName("apk_url")
			public String apk_url;

			@SerializedName("snapshot_url")
			public String snapshot_url;

			/**
			 * 1 game, 2 tool
			 */
			@SerializedName("category")
			public int category;

			@SerializedName("is_share")
			public String is_share;

			@SerializedName("share_cnt")
			public int share_cnt;

			@SerializedName("download_cnt")
			public int download_cnt;

			/**
			 * Client-side state, not sent by the server: the DownloadManager id.
			 */
			public long download_id;

			/**
			 * Client-side state: 0 none, 1 downloading, 2 done.
			 */
			public int download_status;

		}
	}

}
