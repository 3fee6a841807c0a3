/*
 * Models news grouped into sections. data.records lists NewsTitle entries, each with an id, name,
 * date, banner image, creator, file type and a news_list of News items. Each News item carries its
 * own id, name, creator, file type, media URL and snapshot URL.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表
 */

public class NewsTitleBean extends ResponeBase {

    public class Data {

        public class News {
            @SerializedName("id")
            public int id;

            @SerializedName("name")
            public String name;

            /**
             * An int here, while NewsBean keeps create_by as a string; Gson turns a JSON number
             * into either type, but a non-numeric string fails for the int.
             */
            @SerializedName("create_by")
            public int create_by;
            @SerializedName("file_type_dsid")
            public int file_type_dsid;

            @SerializedName("media_url")
            public String media_url;
            @SerializedName("snapshot_url")
            public String snapshot_url;
        }

        public class NewsTitle {
            /**
             * "id": 27,
             * "name": "新闻",
             * "date": "2016-11-03",
             * "create_by": 2,
             * "file_type_dsid": 30,
             * "news_list": []
             * }
             */
            @SerializedName("id")
            public int id;

            @SerializedName("name")
            public String name;

            @SerializedName("date")
            public String date;

            @SerializedName("banner_image_url")
            public String banner_image_url;

            @SerializedName("create_by")
            public int create_by;

            @SerializedName("file_type_dsid")
            public int file_type_dsid;

            @SerializedName("news_list")
            public List<News> news_list = new ArrayList<>();

        }

        @SerializedName("records")
        public List<NewsTitle> records = new ArrayList<>();

    }

    /**
     * Not initialized, so it stays null when the response has no data.
     */
    @SerializedName("data")
    public Data data;

}
