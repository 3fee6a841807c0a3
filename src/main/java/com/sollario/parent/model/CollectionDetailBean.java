/*
 * Gson model for the detail of one album item: data holds its text, author, timing, counters and a
 * media_list of Media entries. Media is declared on the bean itself, so it is a different type
 * from CollectionListBean.Media despite having the same keys.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionDetailBean extends ResponeBase {
    /**
     * No initializer, so data is null when the reply omits it.
     */
    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("collectId")
        public int collectId;
        //摘要
        @SerializedName("content")
        public String content;
        @SerializedName("create_by")//发布人
        public String create_by;
        @SerializedName("create_date")//发布时间
        public long create_date;
        //键值
        @SerializedName("elementTypeDsid")
        public int elementTypeDsid;
        @SerializedName("id")//主键
        public int id;
        /**
         * No initializer either, so a missing media_list key leaves this null rather than empty,
         * unlike the lists in many other beans here.
         */
        @SerializedName("media_list")//多媒体列表
        public List<Media> media_list;
        @SerializedName("attention_count")//关注数
        public int attention_count;
        @SerializedName("seqNum")//序号
        public int seqNum;
        @SerializedName("speaker_name")//说话人
        public String speaker_name;
        @SerializedName("title")//标题
        public String title;
        @SerializedName("videoEndTime")//结束时间
        public long videoEndTime;
        @SerializedName("videoStartTime")//开始时间
        public long videoStartTime;
        @SerializedName("browse_count")//浏览量
        public int browse_count;
    }

    /**
     * 媒体
     */
    public class Media {
        @SerializedName("file_type_dsid")
        public int file_type_dsid;
        @SerializedName("media_content")
        public String media_content;
        /**
         * media_id is an int, so a non-integer id makes Gson reject the whole reply.
         */
        @SerializedName("media_id")
        public int media_id;
        @SerializedName("media_path")
        public String media_path;
        @SerializedName("media_snapshot")
        public String media_snapshot;
        @SerializedName("media_url")
        public String media_url;
    }
}
