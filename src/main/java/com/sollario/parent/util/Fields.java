/*
 * Holds int codes used as handler message ids for request results, plus codes for kinds of detail
 * item and kinds of media. The same number appears under several names, for example 1 for
 * province, class-info and job-info success, so a value alone does not identify its request; each
 * receiver must know which set it expects.
 */
package com.sollario.parent.util;

public class Fields {

	public static final int  GET_PROVINCE_SUCCESS = 1;
	public static final int  GET_PROVINCE_FAILER = 2;
	public static final int  GET_CITY_SUCCESS = 3;
	public static final int  GET_CITY_FAILER = 4;
	public static final int  GET_REGION_SUCCESS = 5;
	public static final int  GET_REGION_FAILER = 6;
	public static final int  GET_SCHOOL_SUCCESS = 7;
	public static final int  GET_SCHOOL_FAILER = 8;
	
	public static final int  GET_CLASSES_SUCCESS = 9;
	public static final int  GET_CLASSES_FAILER = 10;
	
	/**
	 * These reuse 5 and 6, the region codes, so a handler receiving both could not tell them
	 * apart.
	 */
	public static final int  GET_JOB_TYPE_INFO_SUCCESS = 5;
	public static final int  GET_JOB_TYPE_INFO_FAILER = 6;
	

	/**
	 * These reuse 3 and 4, the city codes.
	 */
	public static final int  GET_SUBJECT_INFO_SUCCESS = 3;
	public static final int  GET_SUBJECT_INFO_FAILER = 4;
	
	/**
	 * The codes from 513 to 516 sit apart from the small codes and do not collide with them.
	 */
	public static final int  GET_JOB_ANSWER_STATUS_SUCCESS = 513;
	public static final int  GET_JOB_ANSWER_STATUS_FAILER = 514;
	
	/**
	 * 发布作业成功
	 */
	public static final int PUBLISH_JOB_SUCCESS = 7;
	
	/**
	 * 发布作业失败
	 */
	public static final int PUBLISH_JOB_FAILER = 8;
	
	/**
	 * 班级动态发布成功
	 */
	public static final int PUBLISH_TIP_SUCCESS = 9;
	
	/**
	 * 班级动态发布失败
	 */
	public static final int PUBLISH_TIP_FAILER = 10;
	
	/**
	 * 主页课程表成功后返回
	 */
	public static final int  GET_CLASSES_INFO_SUCCESS = 1;
	/**
	 * 主页课程表失败后返回
	 */
	public static final int  GET_CLASSES_INFO_FAILER = 2;
	
	/**
	 * 点发布作业，拍照后，blob回调成功
	 */
	public static final int PUBLISH_ANSWER_SUCCESS = 11;
	
	/**
	 * 点发布作业，拍照后，blob回调失败
	 */
	public static final int PUBLISH_ANSWER_FAILER = 12;
	
	/**
	 * 点设置班级封面，blob回调成功
	 */
	public static final int PUBLISH_CLASS_COVER_SUCCESS = 13;
	
	/**
	 * 点设置班级封面，blob回调失败
	 */
	public static final int PUBLISH_CLASS_COVER_FAILER = 14;
	
	public static final int GET_JOBS_INFO_LIST_SUCCESS = 1; 
	public static final int GET_JOBS_INFO_LIST_FAILER  = 2; 
	
	public static final int GET_TIP_DETAIL_FAILER = 516;
	public static final int GET_TIP_DETAIL_SUCCESS = 515;
	
	public static final int GET_JOB_DETAIL_BY_ID_SUCCESS = 19;
	public static final int GET_JOB_DETAIL_BY_ID_FAILER  = 20;
	
	/**
	 * 获取作业信息成功
	 */
	public static final int GET_JOBS_INFO_SUCCESS = 1; 
	
	/**
	 * 获取作业信息失败
	 */
	public static final int GET_JOBS_INFO_FAILER  = 2; 

	/**
	 * Kinds of detail item: 1 for a job, 2 for a tip.
	 */
	public static final int JOBDETAIL_JOB_TYPE = 1;
	public static final int JOBDETAIL_TIP_TYPE = 2;
	
	/**
	 * 获取动态成功
	 */
	public static final int GET_TREND_TYPE_INFO_SUCCESS = 17;
    /**
     * 获取动态失败
     */
	public static final int GET_TREND_TYPE_INFO_FAILER = 18;
	
	/**
	 * Media kinds numbered 1 to 4 for video, audio, image and text.
	 */
	public static final int VIDEO_TYPE = 1;
	public static final int AUDIO_TYPE = 2;
	public static final int IMG_TYPE = 3;
	public static final int TEXT_TYPE = 4;
	
}
