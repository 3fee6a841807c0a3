/*
 * Gson model for a set of counts read from one data object: class groups, discussion groups,
 * online classrooms and collections, plus an id.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class ContactGroupCountBean {
    @SerializedName("data")
    public ContactGroupData data = new ContactGroupData();
    public class ContactGroupData{
        /**
         * These counts are longs and read as 0 when their key is missing, the same as a real zero.
         */
        @SerializedName("clz_group_count")
        public long clz_group_count;
        @SerializedName("discuss_group_count")
        public long discuss_group_count;
        @SerializedName("online_classroom_count")
        public long online_classroom_count;
        @SerializedName("collection_no_count")
        public long collection_no_count;
        @SerializedName("id")
        public long id;
    }
}
