/*
 * Maps the latest-version reply: besides the inherited code and message, data gives the release
 * description, the APK link, the app name and the version name.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 最新版本检查结果（code 1 = 已是最新版本）
 */
public class VersionBean extends ResponeBase {

	/**
	 * Stays null when the reply has no "data" key.
	 */
	@SerializedName("data")
	public Data data;

	public class Data {

		@SerializedName("description")
		public String description;

		@SerializedName("apk_url")
		public String apk_url;

		@SerializedName("app_name")
		public String app_name;

		@SerializedName("app_version_name")
		public String app_version_name;

	}

}
