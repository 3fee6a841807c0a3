/*
 * Gson target for one training class's details. The "data" object carries the class's name, type,
 * subject and grade codes and names, schedule, address and location, organization, prices,
 * student, apply and attention counts, sign-up and recommend flags, and a "teacherList" of teacher
 * id and name pairs.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrainingClassBean extends ResponeBase {

	/**
	 * Left uninitialized, so it is null when the reply has no "data" key.
	 */
	@SerializedName("data")
	public Data data;
	
	/**
	 * endDate and createDate are boxed Long, so they are null when absent, and unboxing them then
	 * throws NullPointerException; the int and float fields read as 0 instead. signStatus and
	 * isRecommend are y/n strings per their docs, and attentionCount is a string while applyCount
	 * is an int.
	 */
	public class Data {
		
		@SerializedName("teacherList")
		public List<teacher> teacherList = new ArrayList<TrainingClassBean.teacher>();
		
		/**
		 * 结束时间
		 */
		@SerializedName("endDate")
		public Long endDate;
		
		/**
		 * 描述
		 */
		@SerializedName("description")
		public String description;
		
		/**
		 * 创建时间
		 */
		@SerializedName("createDate")
		public Long createDate;
		
		/**
		 * 班级类型描述
		 */
		@SerializedName("clzType")
		public int clzType;
		
		/**
		 * 图片
		 */
		@SerializedName("picturePath")
		public String picturePath;
		
		/**
		 * 学生人数
		 */
		@SerializedName("studentNum")
		public int studentNum;
		
		/**
		 * 机构ID
		 */
		@SerializedName("orgId")
		public int orgId;
		
		/**
		 * 原价
		 */
		@SerializedName("originPrice")
		public float originPrice;
		
		/**
		 * 现价
		 */
		@SerializedName("vjiaoPrice")
		public float vjiaoPrice;
		
		/**
		 * 年级dsid
		 */
		@SerializedName("gradeDsid")
		public String gradeDsid;
		
		/**
		 * 机构名称
		 */
		@SerializedName("orgName")
		public String orgName;
		
		/**
		 * 关注人数
		 */
		@SerializedName("attentionCount")
		public String attentionCount;
		
		/**
		 * 申请人数
		 */
		@SerializedName("applyCount")
		public int applyCount;
		
		/**
		 * 创建人的id
		 */
		@SerializedName("createBy")
		public int createBy;
		
		/**
		 * 是否有报名 y 报名了 n 没报名
		 */
		@SerializedName("signStatus")
		public String signStatus;
		
		/**
		 * 课时
		 */
		@SerializedName("clzHour")
		public int clzHour;
		
		/**
		 * 市
		 */
		@SerializedName("city")
		public String city;
		
		/**
		 * 班级名称
		 */
		@SerializedName("name")
		public String name;
		
		/**
		 * 教学地址
		 */
		@SerializedName("teachAddr")
		public String teachAddr;
		
		/**
		 * 课程学科
		 */
		@SerializedName("subject")
		public String subject;
		
		/**
		 * 是否是推荐班级 y 是 n 不是
		 */
		@SerializedName("isRecommend")
		public String isRecommend;
		
		/**
		 * ID
		 */
		@SerializedName("id")
		public int id;
		
		/**
		 * 地区
		 */
		@SerializedName("district")
		public String district;
		
		/**
		 * 学科dsid
		 */
		@SerializedName("subjectDsid")
		public String subjectDsid;
		
		/**
		 * 上课时间
		 */
		@SerializedName("teachTime")
		public String teachTime;
		
		/**
		 * 年级
		 */
		@SerializedName("grade")
		public String grade;
		
		/**
		 * 省
		 */
		@SerializedName("province")
		public String province;
	}		

	/**
	 * Declared on TrainingClassBean rather than on Data, so references need the outer class name,
	 * TrainingClassBean.teacher.
	 */
	public class teacher {
		@SerializedName("id")
		public int id;
		
		@SerializedName("name")
		public String name;
	}
}
