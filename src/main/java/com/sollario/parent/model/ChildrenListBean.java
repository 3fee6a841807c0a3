/*
 * Gson model for a reply listing the parent's children: data wraps childrenList, and each
 * ChildrenInfo holds one child's profile, school, class and score fields. Both nested types are
 * inner classes of the bean, and Gson fills any ResponeBase fields alongside them.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 孩子列表
 * </p>
 */
public class ChildrenListBean extends ResponeBase {
    /**
     * Has no initializer, so a reply without a data key leaves it null; check it before reading
     * childrenList.
     */
    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("childrenList")
        public List<ChildrenInfo> childrenList = new ArrayList<ChildrenInfo>();

    }

    /**
     * 孩子信息实体
     */
    public class ChildrenInfo implements Serializable {
        @SerializedName("id")
        public long id;

        /**
         * 编号
         */
        @SerializedName("student_no")
        public String student_no;
        @SerializedName("org_id")
        public String org_id;

        /**
         * 子管理员id,孩子id
         */
        @SerializedName("login_name")
        public String login_name;
        @SerializedName("name")
        public String name;
        @SerializedName("gender")
        public String gender;
        /**
         * birth_date is a String here but a long in ChildrenProfileBean, so values from the two
         * beans need conversion before comparing.
         */
        @SerializedName("birth_date")
        public String birth_date;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("friends_count")
        public long friends_count;//好友数量
        @SerializedName("parent_score")
        public long parent_score;//家长积分
        @SerializedName("rank_num")
        public int rank_num;//排名
        @SerializedName("create_date")
        public long create_date;
        @SerializedName("last_upd_date")
        public long last_upd_date;
        /**
         * is_valid stays a raw String, so its meaning depends on the text the server sends.
         */
        @SerializedName("is_valid")
        public String is_valid;
        @SerializedName("card_no")
        public String card_no;
        @SerializedName("school_name")
        public String school_name;
        @SerializedName("parent_mobile_no")
        public String parent_mobile_no;
        @SerializedName("parent_mobile_no_2")
        public String parent_mobile_no_2;
        @SerializedName("clz_name")
        public String clz_name;
        /**
         * Unlike most keys here, this one is camelCase (createBy), and it is read as a long.
         */
        @SerializedName("createBy")
        public long createBy;
        @SerializedName("clzId")
        public String clzId;
        @SerializedName("user_role")
        public int user_role;//角色
        @SerializedName("avatar_url")
        public String avatar_url;
        @SerializedName("age")
        public int age;
        @SerializedName("treeNo")
        public String treeNo;
        /**
         * Read from isCreateClz; if the key is absent it stays false.
         */
        @SerializedName("isCreateClz")
        public boolean isCreateClz;
    }
}
