package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 群主
 */
public class GroupOwnerBean {
	/**
	 * 返回的是一个字符串 { "data": "0", "return_code":
	 * "00", "return_msg": "服务调用成功" }
	 */
	@SerializedName("data")
	public String data;
}
