/*
 * Gson model of one app's detail response. data carries its id, category, names, size in bytes,
 * download count, description, share flag, package name, download address and up to three snapshot
 * URLs.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏中心应用详情
 */
public class AppDetailBean extends ResponeBase {

	/**
	 * Null when the response has no data object.
	 */
	@SerializedName("data")
	public Data data;

	public class Data {

		@SerializedName("id")
		public int id;

		/**
		 * 2 = tool (no sharing)
		 */
		@SerializedName("category")
		public int category;

		@SerializedName("thumb_snapshot_url")
		public String thumb_snapshot_url;

		@SerializedName("display_name")
		public String display_name;

		@SerializedName("app_store_catName")
		public String app_store_catName;

		@SerializedName("category_name")
		public String category_name;

		/**
		 * Bytes.
		 */
		@SerializedName("package_size")
		public long package_size;

		/**
		 * A String: it goes straight to TextView.setText.
		 */
		@SerializedName("download_cnt")
		public String download_cnt;

		@SerializedName("description")
		public String description;

		@SerializedName("is_share")
		public String is_share;

		/**
		 * The package name.
		 */
		@SerializedName("app_name")
		public String app_name;

		/**
		 * The apk download address, separate from the snapshot image fields.
		 */
		@SerializedName("apk_path_url")
		public String apk_path_url;

		@SerializedName("snapshot")
		public String snapshot;

		/**
		 * The three snapshots are separate fields, not a list; any the JSON omits stay null.
		 */
		@SerializedName("snapshot2")
		public String snapshot2;

		@SerializedName("snapshot3")
		public String snapshot3;

	}

}
