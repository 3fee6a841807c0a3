/*
 * Gson target reading the new avatar URL from data.avatar_url; data starts as an empty object, not
 * null.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class UpdateAvatarBean extends ResponeBase {

	@SerializedName("data")
	public Data data = new Data();
	
	public class Data {
		@SerializedName("avatar_url")
		public String avatar_url;
	}
}
