package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource list response. Data has no initialiser, so it is null when the response omits "data";
 * check it before reading records.
 */
public class ResourceBean extends ResponeBase{
	@SerializedName("data")
	public Data data;
	
	public class Data {
		@SerializedName("records")
		public List<Resource> records = new ArrayList<ResourceBean.Data.Resource>();
		
		/**
		 * resource_type and file_type_dsid use the same code table in their comments. paly_count
		 * is the exact server key, so keep its spelling.
		 */
		public class Resource {
			@SerializedName("snapshot")
			public String snapshot;
			@SerializedName("id")
			public int id;
			
			/**
			 * 播放量
			 */
			@SerializedName("paly_count")
			public int paly_count;
			
			/**
			 *  资源文档类型 锁定值 datasource=3 1 为 资料 3 为文档 5 为图片 7为音频 9 为微课 11 为作业 13 为 游戏 15为 应用
			 */
			@SerializedName("resource_type")
			public int resource_type;
			
			/**
			 *  资源文档类型 锁定值 datasource=3 1 为 资料 3 为文档 5 为图片 7为音频 9 为微课 11 为作业 13 为 游戏 15为 应用
			 */
			@SerializedName("file_type_dsid")
			public int file_type_dsid;
			
			/**
			 * 资源文件封面
			 */
			@SerializedName("media_snapshot_url")
			public String media_snapshot_url;
			
			/**
			 * 资源类型名
			 */
			@SerializedName("resource_type_name")
			public String resource_type_name;
			
			/**
			 * 资源文件播放地址
			 */
			@SerializedName("media_url")
			public String media_url;
			
			/**
			 * 学科ID
			 */
			@SerializedName("subjectId")
			public int subjectId;
			
			/**
			 * 资源名称
			 */
			@SerializedName("name")
			public String name;
			
			/**
			 * 资源标签
			 */
			@SerializedName("rgrade")
			public String rgrade;
		}
	}
}
