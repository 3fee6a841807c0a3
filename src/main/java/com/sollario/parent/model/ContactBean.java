/*
 * Gson model for class contacts. data can carry a general records list plus separate lists for
 * students, parents and teachers, all of ContactRecord. Both nested classes are static, so Gson
 * builds them with their constructors, and a list whose key is absent stays empty.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 同学录列表解析
 * </p>
 */
public class ContactBean extends ResponeBase {

    /**
     * Starts as an empty ContactData when the bean is built by its constructor, so a reply without
     * data reads as four empty lists.
     */
    @SerializedName("data")
    public ContactData data = new ContactData();

    public static class ContactData {


        @SerializedName("records")
        public List<ContactRecord> records = new ArrayList<ContactRecord>();
        @SerializedName("clz_students")
        public List<ContactRecord> clz_students = new ArrayList<ContactRecord>();//学生
        @SerializedName("clz_parents")
        public List<ContactRecord> clz_parents = new ArrayList<ContactRecord>();//家长
        @SerializedName("clz_teachers")
        public List<ContactRecord> clz_teachers = new ArrayList<ContactRecord>();//老师

        /**
         * 记录
         */
        public static class ContactRecord {
            @SerializedName("contact_addr")
            public String contact_addr;
            @SerializedName("nickname")
            public String nickname;
            @SerializedName("is_valid")
            public String is_valid;
            @SerializedName("create_date")
            public String create_date;
            /**
             * id, rank_num and parent_score are Strings here, unlike the numeric fields of the
             * same names in ChildrenListBean.
             */
            @SerializedName("id")
            public String id;
            @SerializedName("user_role")
            public int user_role;
            @SerializedName("rank_num")
            public String rank_num;
            @SerializedName("name")
            public String name;
            @SerializedName("gender")
            public String gender;
            @SerializedName("birth_date")
            public String birth_date;
            @SerializedName("mobile_no")
            public String mobile_no;
            @SerializedName("login_name")
            public String login_name;
            @SerializedName("org_id")
            public String org_id;
            @SerializedName("parent_score")
            public String parent_score;
            /**
             * Has no annotation, so Gson matches the JSON key avatar_url by the field name itself.
             */
            public String avatar_url;
            @SerializedName("last_upd_date")
            public long lastUpdateDate;

            /**
             * isSelect and isAdd have no annotation; Gson reads keys of the same names if present
             * and otherwise leaves them false.
             */
            public boolean isSelect;

            public boolean isAdd;

            @SerializedName("sortLetters")
            public String sortLetters;//显示数据拼音的首字母
        }

    }
}
