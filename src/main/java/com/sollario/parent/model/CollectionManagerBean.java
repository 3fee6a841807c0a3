/*
 * Gson model for one album's settings and counters, held in a single data object; it does not
 * extend ResponeBase.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class CollectionManagerBean {
    /**
     * No initializer, so data is null if the reply lacks it.
     */
    @SerializedName("data")
    public Data data;

    public class Data {
        //专辑描述
        @SerializedName("description")
        public String description;

        //专辑    id
        @SerializedName("id")
        public int id;

        //专辑名称
        @SerializedName("name")
        public String name;

        //端口号
        @SerializedName("port")
        public int port;

        /**
         * The Java name createBy maps the snake_case key create_by, while createDate and userId
         * keep camelCase keys.
         */
        @SerializedName("create_by")
        public String createBy;


        //专辑新消息个数
        @SerializedName("new_cnt")
        public int new_cnt;

        @SerializedName("createDate")
        public long createDate;

        @SerializedName("userId")
        public String userId;

        //专辑封面
        @SerializedName("avatar")
        public String avatar;
    }
}
