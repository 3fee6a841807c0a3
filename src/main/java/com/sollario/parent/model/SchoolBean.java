/*
 * Gson target mapping "picturePath" onto avatar and "recordData" onto msg, so the Java and JSON
 * names differ.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class SchoolBean {

	@SerializedName("picturePath")
	public String avatar;//图标
	
	@SerializedName("recordData")
	public String msg;//消息内容
	
}
