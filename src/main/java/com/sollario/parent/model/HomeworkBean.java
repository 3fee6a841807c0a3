/*
 * Describes one homework item as Gson reads it: its id, name, creator, grade, target classes,
 * type, submission, monthly and yearly counts, and a media_list of attached files. Each MediaBean
 * gives a URL, snapshot, text and numeric file type. JobOrTipItemDetailBean.Data extends this
 * class, so these fields appear in that response too.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkBean implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public class MediaBean implements Serializable {

		/*"file_type_dsid": 30,
        "media_content": "接口模块：书包课表"*/

		@SerializedName("media_url")
		public String media_url;
		@SerializedName("file_type_dsid")
		public int file_type_dsid;
		@SerializedName("media_content")
		public String media_content;
		@SerializedName("media_snapshot")
		public String media_snapshot;
	}

	@SerializedName("media_list")
	public List<MediaBean> media_list = new ArrayList<MediaBean>();

    @SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("submit_homework_count")
	public int submit_homework_count;

	@SerializedName("homework_by_month")
	public int homework_by_month;

	@SerializedName("homework_by_year")
	public int homework_by_year;

	/**
	 * 作业类型
	 */
	@SerializedName("deploy_type")
	public int deploy_type;

	@SerializedName("create_by")
	public int create_by;

	@SerializedName("create_date")
	public long create_date;

	@SerializedName("grade_id")
	public int grade_id;

	@SerializedName("send_to_clz")
	public String send_to_clz;

}
