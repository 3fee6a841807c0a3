/*
 * Models a paged order list in which data itself extends PageBase, so the paging keys are read
 * from inside data beside records. Each OrderObj carries an id, order number, fee amount as text,
 * creation time and an order_details list of sub-orders. Each sub-order has an id, product name
 * and quantity kept as a string.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 订单列表
 */

public class OrderListBean extends ResponeBase {
    public class Data extends PageBase {

        public class OrderObj {
            @SerializedName("id")
            public int id;
            @SerializedName("order_no")
            public String order_no;
            @SerializedName("fee_amount")
            public String fee_amount;
            @SerializedName("create_date")
            public long create_date;

            // 子订单详情
            @SerializedName("order_details")
            public ArrayList<OrderDetail> order_details = new ArrayList<OrderDetail>();
        }


        public class OrderDetail {
            // 子订单Id
            @SerializedName("id")
            public int id;
            //product_name	产品名称
            @SerializedName("product_name")
            public String product_name;
            //product_quantity	数量
            @SerializedName("product_quantity")
            public String product_quantity;

        }

        @SerializedName("records")
        public ArrayList<OrderObj> records = new ArrayList<OrderObj>();
    }

    @SerializedName("data")
    public Data data = new Data();
}
