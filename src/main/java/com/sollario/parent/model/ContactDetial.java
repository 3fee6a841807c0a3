/*
 * Gson model for one address-book entry, used by Contact's three lists; several Java names differ
 * from their JSON keys.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class ContactDetial {
    @SerializedName("id")
    public long id;//用户id
    @SerializedName("name")
    public String name;//名称
    @SerializedName("gender")
    public String gender;//性别
    /**
     * Read from mobile_no despite the field name jid.
     */
    @SerializedName("mobile_no")
    public String jid; //联系电话

    /**
     * Unannotated, so Gson uses the key avatar_url.
     */
    public String avatar_url;//头像

    @SerializedName("login_name")
    public String loginName;//环信名
    @SerializedName("last_upd_date")
    public long lastDate;
    @SerializedName("user_role")
    public int userRoll;
    @SerializedName("child_id")
    public long child_id;//孩子id
    public boolean isAdd;//是否是添加用户
    public boolean isSelect;//是否选中
    @SerializedName("is_valid")
    public String valid;//是否有效
}
