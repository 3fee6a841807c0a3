/*
 * Gson model for a list of chat groups. Each record holds the group's name, ids, member count,
 * creation time, a memberList and a media list read from group_media_list. MemberList and
 * ChildMedia are inner classes of the record, three levels below the bean.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupBean {
    @SerializedName("data")
    public ContactGroupData data = new ContactGroupData();

    public class ContactGroupData {
        @SerializedName("records")
        public List<ContactGroupRecord> records = new ArrayList<ContactGroupRecord>();

        public class ContactGroupRecord {
            /**
             * mem_cnt is a String, so code that needs a number must parse it and handle text that
             * is not a number.
             */
            @SerializedName("mem_cnt")
            public String mem_cnt;
            @SerializedName("subdomain")
            public String subdomain;
            @SerializedName("name")
            public String name;
            @SerializedName("id")
            public String id;
            @SerializedName("roomID")
            public String roomID;
            @SerializedName("create_date")
            public long create_date;
            @SerializedName("memberList")
            public List<MemberList> memberList = new ArrayList<MemberList>();
            /**
             * The Java name childMedias maps the key group_media_list.
             */
            @SerializedName("group_media_list")
            public List<ChildMedia> childMedias = new ArrayList<ChildMedia>();//播放信息列表

            /**
             * Has the same four keys as the records in ContactGroupMembersListBean, but is a
             * separate type.
             */
            public class MemberList {
                @SerializedName("parent_score")
                public String parent_score;//家长积分
                @SerializedName("jid")
                public String jid;
                @SerializedName("nickname")
                public String nickname;
                @SerializedName("avatar_url")
                public String avatar_url;

            }

            public class ChildMedia {
                /**
                 * All three counts are Strings, like mem_cnt.
                 */
                @SerializedName("play_cnt")
                public String play_cnt;//播放数量
                @SerializedName("vote_good_cnt")
                public String vote_good_cnt;//点赞数量
                @SerializedName("vote_bad_cnt")
                public String vote_bad_cnt;//差评数量
                @SerializedName("media_url")
                public String media_url;
            }
        }
    }
}
