/*
 * Models the agent directory. data gives a base phone number and a province_list, where each
 * province names itself and lists agents with a phone, a validity flag as text, a name, a city and
 * a logo URL. The Java names agents, provinces and basePhone differ from the keys agent_list,
 * province_list and base_phone, so only the annotations link them.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的代理人
 */
public class ProxyUserBean extends ResponeBase {

    public class ProxyUserData {

        public class Provinces {
            public class Agents {

                @SerializedName("link_phone")
                public String linkPhone;

                @SerializedName("is_valid")
                public String isValid;

                @SerializedName("name")
                public String name;

                @SerializedName("city")
                public String city;

                @SerializedName("logo_url")
                public String logoUrl;
            }

            @SerializedName("name")
            public String name;
            @SerializedName("agent_list")
            public List<Agents> agents = new ArrayList<>();
        }

        @SerializedName("base_phone")
        public String basePhone;

        @SerializedName("province_list")
        public List<Provinces> provinces = new ArrayList<>();

    }

    @SerializedName("data")
    public ProxyUserData data = new ProxyUserData();

}
