/*
 * Gson model for a paged list of chapters. data has PageBase fields plus records of
 * CollectionMessage, each chapter holds a collect_list of Collect lessons, and each lesson holds a
 * media_list of Media. Collect and Media sit on the outer bean rather than inside
 * CollectionMessage, so their full names are CollectionListBean.Collect and
 * CollectionListBean.Media.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CollectionListBean extends ResponeBase {
    /**
     * No initializer, so data is null if the reply omits it.
     */
    @SerializedName("data")
    public Data data;

    public class Data extends PageBase{
        @SerializedName("records")
        public List<CollectionMessage> records=new ArrayList<CollectionMessage>();


        public class CollectionMessage{
            @SerializedName("cover_path")
            public String cover_path;//课时封面
            @SerializedName("create_date")
            public long create_date;
            @SerializedName("description")
            public String description;//描述
            @SerializedName("id")
            public int id;//章节主键
            @SerializedName("date")
            public String date;//章节日期
            @SerializedName("elementTypeDsid")
            public int elementTypeDsid;
            @SerializedName("phaseId")
            public int phaseId;
            @SerializedName("subject")
            public String subject;//章节名称
            /**
             * Not initialized, so a chapter without collect_list yields null rather than an empty
             * list, and loops over it need a null check.
             */
            @SerializedName("collect_list")
            public List<Collect> collect_list;
        }

    }

    /**
     * 课时列表
     */
    public class Collect{
        //描述
        @SerializedName("description")
        public String description;
        @SerializedName("cover_path")
        public String cover_path;
        /**
         * create_by is an int here, while CollectionDetailBean reads the same key as a String.
         */
        @SerializedName("create_by")
        public int create_by;
        //课时类型
        @SerializedName("elementTypeDsid")
        public int elementTypeDsid;
        //键值
        @SerializedName("element_type_dsid")
        public int element_type_dsid;
        //课时主键
        @SerializedName("id")
        public int id;
        /**
         * Like collect_list, this has no initializer and may be null. A lesson also keeps
         * elementTypeDsid and element_type_dsid as two separate fields read from two keys.
         */
        @SerializedName("media_list")
        public List<Media> media_list;
        //课时名称
        @SerializedName("title")
        public String title;
    }

    /**
     * 媒体
     */
    public class Media {
        @SerializedName("file_type_dsid")
        public int file_type_dsid;
        @SerializedName("media_content")
        public String media_content;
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
