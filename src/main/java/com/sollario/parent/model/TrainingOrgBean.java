/*
 * Gson target for one training organization. The "data" object holds its name, description,
 * street, logo, id and two phone numbers, plus a "trainingClzs" array of linked classes. Each
 * linked class has an end date, name, picture, counts, a recommend flag and a teacher list.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrainingOrgBean extends ResponeBase {

	/**
	 * Left uninitialized, so it is null when the reply has no "data" key.
	 */
	@SerializedName("data")
	public Data data;
	
	public class Data {
		
		/**
		 * 关联班级
		 */
		@SerializedName("trainingClzs")
		public List<TrainingClzs> trainingClzs = new ArrayList<TrainingOrgBean.TrainingClzs>();
		
		/**
		 * 机构名称
		 */
		@SerializedName("name")
		public String name;
		
		/**
		 * 描述
		 */
		@SerializedName("description")
		public String description;
		
		/**
		 * 地址
		 */
		@SerializedName("street")
		public String street;
		
		/**
		 * 图片
		 */
		@SerializedName("logo")
		public String logo;
		
		/**
		 * ID
		 */
		@SerializedName("id")
		public int id;
		
		/**
		 * 固话
		 */
		@SerializedName("linkPhoneNo")
		public String linkPhoneNo;
		
		/**
		 * 手机
		 */
		@SerializedName("linkMobileNo")
		public String linkMobileNo;
	}		

	public class teacher {
		@SerializedName("id")
		public int id;
		
		@SerializedName("name")
		public String name;
	}
	
	/**
	 * Declared on TrainingOrgBean rather than inside Data, as teacher is. endDate is a boxed Long
	 * that stays null when absent, so unbox it with care; isRecommend holds y or n per its doc.
	 */
	public class TrainingClzs{
		/**
		 * 截止时间
		 */
		@SerializedName("endDate")
		public Long endDate;
		
		/**
		 * 关联班级名
		 */
		@SerializedName("name")
		public String name;
		
		/**
		 * 图片
		 */
		@SerializedName("picturePath")
		public String picturePath;
		
		/**
		 * ID
		 */
		@SerializedName("orgId")
		public int orgId;
		
		/**
		 * 报名数
		 */
		@SerializedName("applyCount")
		public int applyCount;
		
		/**
		 * ID
		 */
		@SerializedName("id")
		public int id;
		
		/**
		 * 是否推荐 y n
		 */
		@SerializedName("isRecommend")
		public String isRecommend;
		
		/**
		 * 学生数
		 */
		@SerializedName("studentNum")
		public int studentNum;
		
		/**
		 * 教师
		 */
		@SerializedName("teacherList")
		public List<teacher> teacherList = new ArrayList<TrainingOrgBean.teacher>();
	}

}
