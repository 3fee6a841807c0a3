package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every backend reply: {"code":0,"message":"…","data":…}. Each subclass declares
 * its own "data".
 */
public class ResponeBase {

	@SerializedName("code")
	public int code;

	@SerializedName("message")
	public String message;

}
