/*
 * Reads a single subdomain string from the data object of a Gson-parsed response; data starts
 * non-null.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class GetServiceBean {

    public class ServiceData {

        @SerializedName("subdomain")
        public String subdomain;

    }

    @SerializedName("data")
    public ServiceData data = new ServiceData();

}
