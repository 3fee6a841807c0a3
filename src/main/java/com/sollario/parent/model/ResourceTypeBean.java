/*
 * Gson target whose "data" object holds a "records" list of resource types, each with a sep_id, a
 * code and a name.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResourceTypeBean extends ResponeBase{
	/**
	 * Left uninitialized, so it stays null when the reply has no "data" key.
	 */
	@SerializedName("data")
	public Data data;
	
	public class Data {
		@SerializedName("records")
		public List<ResourceType> records = new ArrayList<ResourceType>();
		
		public class ResourceType {
			@SerializedName("sep_id")
			public int sep_id;
			@SerializedName("code")
			public String code;
			@SerializedName("name")
			public String name;
		}
	}
}
