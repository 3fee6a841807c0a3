/*
 * Gson target for a page of training classes. The top-level page_size, page, total and page_count
 * describe the paging. The "data" object's "records" array becomes TrainingMore entries, each a
 * class with location, schedule, prices, counts, organization and its own teacher list.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrainingInfoBean extends ResponeBase{
	
	/**
	 * Left uninitialized, so it is null when the reply has no "data" key; the paging ints read as
	 * 0 when their keys are absent.
	 */
	@SerializedName("data")
	public Data data;
	
	@SerializedName("page_size")
	public int page_size;
	@SerializedName("page")
	public int page;
	@SerializedName("total")
	public int total;
	@SerializedName("page_count")
	public int page_count;
	
	public class Data {
		@SerializedName("records")
		public List<TrainingMore> records = new ArrayList<TrainingInfoBean.Data.TrainingMore>();
		
		/**
		 * createDate and endDate are boxed Long and null when absent, so unboxing needs a null
		 * check; the other numbers are primitives that read as 0.
		 */
		public class TrainingMore {
			// 报名人数
			@SerializedName("applyCount")
			public int applyCount;
			
			// 是否关注
			@SerializedName("attentionCount")
			public String attentionCount;
			
			// 市
			@SerializedName("city")
			public String city;
			
			// 班级类型
			@SerializedName("clzType")
			public int clzType;
			
			// 创建人
			@SerializedName("createBy")
			public int createBy;
			
			// 创建日期
			@SerializedName("createDate")
			public Long createDate;
			
			// 课程详细
			@SerializedName("description")
			public String description;
			
			// 地区
			@SerializedName("district")
			public String district;
			
			// 到期日期
			@SerializedName("endDate")
			public Long endDate;
			
			// 年级类型
			@SerializedName("gradeDsid")
			public String gradeDsid;
			
			// 班级id
			@SerializedName("id")
			public int id;
			
			// 是否推荐班级
			@SerializedName("isRecommend")
			public String isRecommend;
			
			//班级名称:
			@SerializedName("name")
			public String name;
			
			//机构
			@SerializedName("orgId")
			public int orgId;
			
			//机构名称
			@SerializedName("orgName")
			public String orgName;
			
			//原价
			@SerializedName("originPrice")
			public float originPrice;
			
			//图片
			@SerializedName("picturePath")
			public String picturePath;
			
			//省
			@SerializedName("province")
			public String province;
			
			// 人数
			@SerializedName("studentNum")
			public int studentNum;
			
			//教师列表
			@SerializedName("teacherList")
			public List<teacher> teacherList = new ArrayList<TrainingInfoBean.Data.teacher>();
			
			//上课地址
			@SerializedName("teachAddr")
			public String teachAddr;
			
			//上课时间:
			@SerializedName("teachTime")
			public String teachTime;
			
			// 学科
			@SerializedName("subjectDsid")
			public String subjectDsid;
			
			// 售价
			@SerializedName("vjiaoPrice")
			public float vjiaoPrice;
			
		}
		/**
		 * This teacher type is nested in Data and is separate from TrainingClassBean.teacher, so
		 * the two are not interchangeable even though both hold an id and a name.
		 */
		public class teacher {
			@SerializedName("id")
			public int id;
			
			@SerializedName("name")
			public String name;
		}
	}
}
