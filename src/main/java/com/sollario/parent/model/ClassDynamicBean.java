/*
 * Gson model for a page of class-circle posts. data holds PageBase paging plus a records list.
 * Each ClassDynamic post carries its media list, its comments as ClassDynMediaComment objects, the
 * is_fav and is_good flags, author details and a linked resource. Unlike most beans here, it does
 * not extend ResponeBase.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicBean {
    /**
     * The Java name mClassDynamicData maps the JSON key data; it starts non-null because this
     * top-level class is built through its constructor.
     */
    @SerializedName("data")
    public ClassDynamicData mClassDynamicData = new ClassDynamicData();

    /**
     * Extending PageBase means Gson also fills any fields PageBase declares from this same data
     * object.
     */
    public class ClassDynamicData extends PageBase{
        @SerializedName("records")
        public List<ClassDynamic> classDynamicRecords = new ArrayList<ClassDynamic>();

        public class ClassDynamic {
            @SerializedName("content")
            public String content;
            /**
             * media_id is an int here but a long in ClassDynamicMedia, so ids from the two levels
             * must be widened before comparing.
             */
            @SerializedName("media_id")
            public int media_id;
            @SerializedName("media_list")
            public List<ClassDynamicMedia> media_list = new ArrayList<ClassDynamicMedia>();
            @SerializedName("media_comments")
            public List<ClassDynMediaComment> media_comments = new ArrayList<ClassDynMediaComment>();
            /**
             * is_fav and is_good are Strings, so callers compare their text rather than test a
             * boolean.
             */
            @SerializedName("is_fav")
            public String is_fav;
            @SerializedName("avatar_url")
            public String avatar_url;
            @SerializedName("create_date")
            public long create_date;
            @SerializedName("gender_type")
            public String gender_type;//性别
            @SerializedName("full_name")
            public String full_name;
            @SerializedName("id")
            public int id;//圈子id
            @SerializedName("is_good")
            public String is_good;//是否点赞
            @SerializedName("login_name")
            public String login_name;//用户环信名
            @SerializedName("user_role")
            public int user_role;//用户角色Id
            @SerializedName("name")
            public String name;//用户角色名称
            @SerializedName("obj_id")
            public int obj_id;//资源id
            @SerializedName("obj_media_url")
            public String obj_media_url;//资源url
            @SerializedName("obj_title")
            public String obj_title;//资源标题
            @SerializedName("obj_type")
            public int obj_type;//资源类型
            @SerializedName("user_id")
            public int user_id;

        }

        /**
         * Declared beside ClassDynamic rather than inside it; ClassDynamic.media_list refers to
         * it.
         */
        public class ClassDynamicMedia {//媒体列表
            @SerializedName("file_type_dsid")
            public int file_type_dsid;
            @SerializedName("media_id")
            public long media_id;
            @SerializedName("media_url")
            public String media_url;
        }

    }
}
