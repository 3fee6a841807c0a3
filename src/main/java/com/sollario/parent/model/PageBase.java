/*
 * Holds paging keys for subclasses: total as an int and the rest as strings, so Gson stores a
 * numeric page of 1 as the text "1".
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * 分页元数据
 */

public class PageBase {
    @SerializedName("total")
    public int total;
    @SerializedName("page")
    public String page;
    @SerializedName("page_count")
    public String page_count;
    @SerializedName("page_size")
    public String page_size;
    @SerializedName("prev_page")
    public String prev_page;
    @SerializedName("next_page")
    public String next_page;
}
