/*
 * Models a paged list of orders. The paging keys are read from the top level of the response,
 * beside data. data.records holds OrderInfo entries with order numbers, prices, status, course
 * details such as grade, subject and teaching time, organisation, counts and dates. data has no
 * initializer and is null when the key is missing.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部订单
 */

public class OrderFormInfoBean extends ResponeBase {

    public class Data {

        public class OrderInfo implements Serializable {

            @SerializedName("id")
            public int id;
            @SerializedName("orderNo")
            public String orderNo;
            /**
             * A boxed Long, as are endDate and createDate, so a missing or null key leaves null
             * and auto-unboxing it throws NullPointerException; check it before use.
             */
            @SerializedName("orderDate")
            public Long orderDate;
            /**
             * Kept as a string, while originPrice and vjiaoPrice below are floats, so comparing
             * them needs a parse first.
             */
            @SerializedName("orderPrice")
            public String orderPrice;
            @SerializedName("orderStatus")
            public int orderStatus;
            @SerializedName("name")
            public String name;
            @SerializedName("teachAddr")
            public String teachAddr;

            @SerializedName("district")
            public String district;
            @SerializedName("grade")
            public String grade;
            @SerializedName("subject")
            public String subject;
            @SerializedName("teachTime")
            public String teachTime;
            /**
             * An int, but attentionCount below is a string, so the two cannot be combined
             * directly.
             */
            @SerializedName("applyCount")
            public int applyCount;
            @SerializedName("attentionCount")
            public String attentionCount;
            @SerializedName("picturePath")
            public String picturePath;
            @SerializedName("description")
            public String description;

            @SerializedName("subjectDsid")
            public String subjectDsid;
            @SerializedName("gradeDsid")
            public String gradeDsid;
            @SerializedName("orgId")
            public int orgId;

            @SerializedName("orgName")
            public String orgName;
            @SerializedName("orderCheckCode")
            public String orderCheckCode;
            @SerializedName("studentNum")
            public int studentNum;
            @SerializedName("payTypeName")
            public String payTypeName;
            @SerializedName("endDate")
            public Long endDate;
            @SerializedName("createDate")
            public Long createDate;
            @SerializedName("createBy")
            public int createBy;

            @SerializedName("originPrice")
            public float originPrice;
            @SerializedName("vjiaoPrice")
            public float vjiaoPrice;

        }

        @SerializedName("records")
        public List<OrderInfo> records = new ArrayList<>();

    }

    @SerializedName("data")
    public Data data;

    /**
     * These paging fields sit on the outer object, not inside data as in OrderListBean, so they
     * are read from the top level of the JSON.
     */
    @SerializedName("total")
    public int total;

    @SerializedName("page_count")
    public int page_count;

    @SerializedName("page")
    public int page;

    @SerializedName("page_size")
    public int page_size;

    @SerializedName("next_page")
    public int next_page;
}
