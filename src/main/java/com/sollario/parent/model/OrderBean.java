/*
 * Holds the detail of one order parsed from data. It mixes camelCase keys such as orderType and
 * shipName with snake_case ones such as order_no, fee_amount and create_date. Amounts are split
 * across types: paidFee and agentFee are floats, deliveryFee is an int and fee_amount is a string,
 * so sums across them need conversion first.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单详情
 */

public class OrderBean extends ResponeBase {

    public class Order {

        @SerializedName("id")
        public int id;
        @SerializedName("orderType")
        public int orderType;
        @SerializedName("orderStatus")
        public int orderStatus;
        @SerializedName("shippingStatus")
        public int shippingStatus;
        @SerializedName("paidFee")
        public float paidFee;
        @SerializedName("agentFee")
        public float agentFee;
        @SerializedName("deliveryFee")
        public int deliveryFee;
        @SerializedName("shipName")
        public String shipName;
        @SerializedName("shipZipCode")
        public String shipZipCode;
        @SerializedName("shipAddress")
        public String shipAddress;
        @SerializedName("shipMobile")
        public String shipMobile;
        @SerializedName("shipPhone")
        public String shipPhone;
        @SerializedName("remark")
        public String remark;
        @SerializedName("updateBy")
        public int updateBy;
        /**
         * A long, unlike the int id fields, so the value is not limited to int range.
         */
        @SerializedName("updateDate")
        public long updateDate;
        @SerializedName("deliveryTypeId")
        public String deliveryTypeId;
        @SerializedName("paymentTypeId")
        public String paymentTypeId;
        @SerializedName("userId")
        public String userId;
        /**
         * The key order_no maps to orderNo, and fee_amount and create_date below map to camelCase
         * names the same way; only the annotations bind them.
         */
        @SerializedName("order_no")
        public String orderNo;
        @SerializedName("fee_amount")
        public String feeAmount;
        @SerializedName("create_date")
        public long createDate;
        @SerializedName("validMonthNum")
        public String validMonthNum;
    }

    @SerializedName("data")
    public Order data = new Order();
}
