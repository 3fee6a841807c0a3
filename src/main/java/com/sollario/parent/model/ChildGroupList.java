package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 孩子的家庭群组（聊天室）
 */
public class ChildGroupList {

	/**
	 * The MUC room name; also used as a preference key.
	 */
	@SerializedName("name")
	public String name;

	@SerializedName("child_id")
	public long child_id;

}
