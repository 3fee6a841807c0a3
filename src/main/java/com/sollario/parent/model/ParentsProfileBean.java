/*
 * Holds a parent's profile as parsed from data. It covers the account id and login, student
 * number, role, gender, name, signature, birth date and mobile. It also covers industry scope,
 * payment account, avatar, and the province, city, district, contact address and location fields.
 * Keys in the response with no matching field, such as update_date and create_date in the sample,
 * are skipped by Gson.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 家长简介
 */
public class ParentsProfileBean extends ResponeBase implements Serializable {

    /*{
        "return_code": "00",
            "return_msg": "服务调用成功",
            "data": {
        "update_date": 1491638678,
                "student_no": "201",
                "user_role": 11,
                "gender": "1",
                "signature": "fddsf",
                "birth_date": 475065939,
                "create_date": 1329218212,
                "industry_scope_code": "",
                "industry_scope_name": "",
                "payment_account": "",
                "id": 9166
    }
    }*/

    public class ParentsProfileData {
        /**
         * 账号序列id
         */
        @SerializedName("id")
        public String id;

        /**
         * 登录账号
         */
        @SerializedName("login_name")
        public String login_name;

        /**
         * 学号
         */
        @SerializedName("student_no")
        public String student_no;

        /**
         * 账号角色类型
         */
        @SerializedName("user_role")
        public int user_role;

        /**
         * 性别
         */
        @SerializedName("gender")
        public String gender;

        /**
         * 姓名
         */
        @SerializedName("name")
        public String name;

        /**
         * 个性签名
         */
        @SerializedName("signature")
        public String signature;

        /**
         * 出生日期
         */
        @SerializedName("birth_date")
        public long birthDate;

        /**
         * 手机号
         */
        @SerializedName("mobile_no")
        public String mobile_no;

        /**
         * 行业范围代码
         */
        @SerializedName("industry_scope_code")
        public String industry_scope_code;

        /**
         * 行业范围名称
         */
        @SerializedName("industry_scope_name")
        public String industry_scope_name;

        /**
         * 支付宝账号
         */
        @SerializedName("payment_account")
        public String payment_account;

        /**
         * 头像地址
         */
        @SerializedName("avatarUrl")
        public String avatarUrl;

        /**
         * 省名称
         */
        @SerializedName("province_name")
        public String province_name;

        /**
         * 城市名称
         */
        @SerializedName("city_name")
        public String city_name;

        /**
         * 地区名称
         */
        @SerializedName("district_name")
        public String district_name;

        /**
         * 邮寄地址
         */
        @SerializedName("contact_addr")
        public String contact_addr;

        /**
         * 地区代码
         */
        @SerializedName("location_code")
        public String location_code;

        /**
         * 地区名称
         */
        @SerializedName("location_name")
        public String location_name;

    }

    /**
     * Starts non-null, so a response that omits data leaves an empty profile with null strings and
     * zero numbers. A JSON null for data still sets this field to null. The id is a string, so the
     * sample's numeric 9166 arrives as "9166". birthDate is filled from the key birth_date only
     * through its annotation.
     */
    @SerializedName("data")
    public ParentsProfileData data = new ParentsProfileData();

}
