/*
 * Holds a list of address region entries read by Gson from data.records, each with an id, value,
 * name and sep_id, all kept as strings.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址
 */

public class DeliveryAddressBean {

    public class Data {

        @SerializedName("records")
        public List<DeliveryAddress> addressList = new ArrayList<>();

        public class DeliveryAddress {

            /**
             * "id" : "DCB",
             * "value":"东城""name": "北京",
             * "sep_id" "110001",
             */

            @SerializedName("id")
            public String id;

            @SerializedName("value")
            public String value;

            @SerializedName("name")
            public String name;

            @SerializedName("sep_id")
            public String sep_id;

        }
    }

    public Data data = new Data();

}
