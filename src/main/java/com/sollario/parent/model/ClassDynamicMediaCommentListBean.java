/*
 * Gson model for a list of media comments, with data holding records parsed as
 * ClassDynMediaComment. CommentMedia is nested here but serves as the attachment type inside
 * ClassDynMediaComment, so changing it changes that class's parsing too.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClassDynamicMediaCommentListBean {
    @SerializedName("data")
    public ClassDynMediaCommentData data = new ClassDynMediaCommentData();

    public class ClassDynMediaCommentData {
        /**
         * The Java name media_comments maps the JSON key records.
         */
        @SerializedName("records")
        public List<ClassDynMediaComment> media_comments = new ArrayList<ClassDynMediaComment>();

        public class CommentMedia {
            @SerializedName("media_id")
            public int media_id;
            @SerializedName("media_url")
            public String media_url;
            @SerializedName("file_type_dsid")
            public int file_type_dsid;
            @SerializedName("media_content")
            public String media_content;
            @SerializedName("media_snapshot")
            public String media_snapshot;
        }
    }
}
