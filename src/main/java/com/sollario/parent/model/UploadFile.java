/*
 * Gson target reading file_id, save_path and upload_url from the "data" object; data stays null
 * when the reply omits that key.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class UploadFile extends ResponeBase {

	@SerializedName("data")
	public Data data;
	
	public class Data{
	
		@SerializedName("file_id")
		public String fileId;
		@SerializedName("save_path")
		public String savePath;
		@SerializedName("upload_url")
		public String uploadUrl;
		
		
	}
	
}
