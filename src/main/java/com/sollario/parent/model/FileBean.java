package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * Extends ResponseBase, a different type from the ResponeBase that most sibling beans extend.
 */
public class FileBean extends ResponseBase {

	public class Data {

		@SerializedName("file_id")
		public String file_id;
		@SerializedName("user_id")
		public String user_id;

	}

	@SerializedName("data")
	public Data data = new Data();

}
