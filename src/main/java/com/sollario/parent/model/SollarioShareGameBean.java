/*
 * Gson target for share records: "data" holds a "records" array. Each entry has a share count, an
 * operation time read as a long, a thumbnail cover URL taken from "thumb_snapshot", and a display
 * name.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SollarioShareGameBean extends ResponeBase{
	@SerializedName("data")
	public SollarioShareData data = new SollarioShareData();
	
	public class SollarioShareData {
		
		@SerializedName("records")
		public List<SollarioShareGameRecords> records = new ArrayList<SollarioShareGameRecords>();
		
		
		public class SollarioShareGameRecords {
			/**
			 * 分享数
			 */
			@SerializedName("share_cnt")
			public int shareCnt;
			
			/**
			 * 操作时间
			 */
			@SerializedName("oper_date")
			public long operDate;
			
			/**
			 * 缩略封面
			 */
			@SerializedName("thumb_snapshot")
			public String snapshot;
			
			/**
			 * 封面名称
			 */
			@SerializedName("display_name")
			public String displayName;
		}
	}
}
