/*
 * Gson model for one comment on a class post's media, used both by ClassDynamicBean's posts and by
 * ClassDynamicMediaCommentListBean's records. Its attachments are typed as CommentMedia, an inner
 * class nested two levels inside ClassDynamicMediaCommentListBean.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClassDynMediaComment {
    @SerializedName("full_name")
    public String full_name;
    @SerializedName("media_id")
    public int media_id;
    @SerializedName("content")
    public String content;
    @SerializedName("user_role")
    public int user_role;
    @SerializedName("rate_score")
    public int rate_score;
    @SerializedName("gender_type")
    public String gender_type;
    @SerializedName("comment_media_url")
    public String comment_media_url;
    /**
     * As a top-level class with a no-argument constructor, this is built by that constructor, so
     * the list stays empty rather than null when the key is absent.
     */
    @SerializedName("comment_media_list")
    public List<ClassDynamicMediaCommentListBean.ClassDynMediaCommentData.CommentMedia> comment_media_list =
            new ArrayList<ClassDynamicMediaCommentListBean.ClassDynMediaCommentData.CommentMedia>();
    @SerializedName("comment_media_snapshot_url")
    public String comment_media_snapshot_url;
}
