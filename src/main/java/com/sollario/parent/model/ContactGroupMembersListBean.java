/*
 * Gson model for a group's member list, where data.records holds entries with a score, nickname,
 * jid and avatar.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupMembersListBean {
    @SerializedName("data")
    public ContactGroupMembersData data = new ContactGroupMembersData();

    public class ContactGroupMembersData {
        @SerializedName("records")
        public List<ContactGroupMembersRecord> records = new ArrayList<ContactGroupMembersRecord>();

        public class ContactGroupMembersRecord {

            /**
             * parent_score is a String here, unlike the long parent_score in
             * ChildrenListBean.ChildrenInfo.
             */
            @SerializedName("parent_score")
            public String parent_score;
            @SerializedName("nickname")
            public String nickname;
            /**
             * This jid is read from the key jid, while ContactDetial's jid field comes from
             * mobile_no.
             */
            @SerializedName("jid")
            public String jid;
            @SerializedName("avatar_url")
            public String avatar_url;
        }
    }
}
