/*
 * Gson model for a summary of a class-circle view: one data object holds a count, the class id,
 * name and avatar, and the user's name, gender, avatar and role.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class ClassDynamicInfoBean {
    @SerializedName("data")
    public ClassDynamicInfoData mClassDynamicInfoData = new ClassDynamicInfoData();

    public class ClassDynamicInfoData{
        /**
         * An int that reads as 0 when the key is absent.
         */
        @SerializedName("about_me_count")
        public int about_me_count;
        @SerializedName("clz_id")
        public String clz_id;
        @SerializedName("full_name")
        public String full_name;
        @SerializedName("gender_type")
        public String gender_type;
        @SerializedName("avatar_url")
        public String avatar_url;
        @SerializedName("user_role")
        public int user_role;
        @SerializedName("clz_name")
        public String clz_name;
        @SerializedName("clz_avatar_url")
        public String clz_avatar_url;
    }
}
