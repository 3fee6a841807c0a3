/*
 * Models one news article parsed from data: id, date string, title, content, author, favourite
 * flag, a numeric file type and a news_images_list of images, each with its own file type,
 * snapshot and URL. data has no initializer, so it is null when the key is absent.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻
 */

public class NewsBean extends ResponeBase {

    public class Data {

        @SerializedName("id")
        public int id;

        @SerializedName("date")
        public String date;

        @SerializedName("name")
        public String name;

        @SerializedName("content")
        public String content;

        @SerializedName("create_by")
        public String create_by;

        @SerializedName("is_fav")
        public String is_fav;

        @SerializedName("news_images_list")
        public List<NewsImage> news_images_list = new ArrayList<>();

        public class NewsImage {
            @SerializedName("file_type_dsid")
            public int file_type_dsid;
            @SerializedName("media_snapshot")
            public String media_snapshot;
            @SerializedName("media_url")
            public String media_url;
        }

        @SerializedName("file_type_dsid")
        public int file_type_dsid;
    }

    @SerializedName("data")
    public Data data;
}
