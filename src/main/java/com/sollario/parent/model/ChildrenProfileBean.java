/*
 * Gson model for a reply carrying child profile records. data holds a records list, read into the
 * Java field childrenProfileRecords, and each record holds one child's identity, school and
 * interest fields.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChildrenProfileBean extends ResponeBase {
    /**
     * Starts non-null when the bean is built by its constructor, so a reply without data reads as
     * an empty list.
     */
    @SerializedName("data")
    public ChildrenProfileData data = new ChildrenProfileData();

    public class ChildrenProfileData {
        /**
         * The Java name childrenProfileRecords maps the JSON key records.
         */
        @SerializedName("records")
        public List<ChildrenProfileRecord> childrenProfileRecords = new ArrayList<ChildrenProfileRecord>();

        public class ChildrenProfileRecord {
            @SerializedName("avatar_url")
            public String avatar_url;

            @SerializedName("id")
            public int id;

            //编号
            @SerializedName("student_no")
            public String student_no;

            //子管理员id
            @SerializedName("login_name")
            public String login_name;
            @SerializedName("name")
            public String name;
            @SerializedName("nickname")
            public String nickname;
            @SerializedName("gender")
            public String gender;
            /**
             * birth_date is a long here, so a value outside the long range or with a fraction
             * fails the parse.
             */
            @SerializedName("birth_date")
            public long birth_date;

            //年级
            @SerializedName("grade_name")
            public String grade_name;
            @SerializedName("school_name")
            public String school_name;

            @SerializedName("clz_name")
            public String clz_name;
            @SerializedName("edu_stage_name")
            public String edu_stage_name;
            @SerializedName("location")
            public String location;

            //兴趣
            @SerializedName("interests_value")
            public String interests_value;
        }
    }
}
