/*
 * Gson model for a list of comments, each with author name, avatar, role, time, text and a media
 * path and type, read from data.records into commentList.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Comments extends ResponeBase {
    @SerializedName("data")
    public Data data = new Data();

    public class Data{
        @SerializedName("records")
        public List<Comment> commentList = new ArrayList<Comment>();

        public class Comment{
            @SerializedName("avatar_url")
            public String avatar_url;
            @SerializedName("create_date")
            public long create_date;
            //角色ID
            @SerializedName("role_type")
            public String role_type;
            @SerializedName("full_name")
            public String full_name;
            /**
             * file_type is a String here, while ChildrenHomeworkAnswerBean reads file_type as an
             * int.
             */
            @SerializedName("file_type")
            public String file_type;//媒体类型
            @SerializedName("content")
            public String content;
            @SerializedName("media_url")
            public String media_url;//资源路径

        }
    }
}
