/*
 * Gson model for a paged list of albums. data carries PageBase fields plus records, and each
 * Collection holds a cover, creator, dates, counters and owner.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 专辑BEAN
 * </p>
 */
public class CollectionBean extends ResponeBase {

    /**
     * No initializer, so a reply without data leaves this null.
     */
    @SerializedName("data")
    public Data data;

    public class Data extends PageBase {
        @SerializedName("records")
        public List<Collection> records = new ArrayList<Collection>();


        /**
         * Inside this bean the name Collection means this nested type, so java.util.Collection
         * would need its full name here.
         */
        public class Collection {
            //专辑描述
            @SerializedName("description")
            public String description;

            //专辑id
            @SerializedName("id")
            public int id;

            //专辑封面
            @SerializedName("avatar")
            public String avatar;

            //创建者
            @SerializedName("createBy")
            public String createBy;

            //创建时间
            @SerializedName("createDate")
            public long createDate;

            @SerializedName("new_cnt")
            public int new_cnt;

            @SerializedName("port")
            public int port;

            //专辑名称
            @SerializedName("name")
            public String name;

            //用户id
            @SerializedName("userId")
            public String userId;
        }
    }
}
