/*
 * Wraps a Gson-parsed data object that gives the file_id and user_id returned for a file, both as
 * strings.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class FileBean extends ResponeBase {

	public class Data {

		@SerializedName("file_id")
		public String file_id;
		@SerializedName("user_id")
		public String user_id;

	}

	@SerializedName("data")
	public Data data = new Data();

}
