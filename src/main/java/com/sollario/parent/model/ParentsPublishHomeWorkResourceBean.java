/*
 * Models the resources parents published for homework. data.records lists entries with an id,
 * title, content, creator, creation time, homework id, a media_id string and a media_archived_list
 * of attached media. Each attached item has a file type, snapshot, media id and URL.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ParentsPublishHomeWorkResourceBean extends ResponeBase {

    /*{
        "total": 1,
            "page_count": 1,
            "page": 1,
            "page_size": 10,
            "prev_page": "javascript:void(0);",
            "next_page": "javascript:void(0);",
            "records": [
        {
            "id": 6895,
                "title": "我",
                "content": "tongyi",
                "create_by": 7836,
                "create_date": 1491797033,
                "homework_id": 1611,
                "media_id": "",
                "media_array_list": [
            {
                "id": 3316,
                    "media_id": 876,
                    "file_type_dsid": 30,
                    "media_snapshot": ""
            }
            ]
        }
        ]
    }*/

    public class Data {
        @SerializedName("records")
        public List<ParentsPublishHomeWorkResource> records = new ArrayList<>();

        public class ParentsPublishHomeWorkResource {

            @SerializedName("title")
            public String title;
            @SerializedName("id")
            public int id;
            @SerializedName("content")
            public String content;
            @SerializedName("create_by")
            public int create_by;
            @SerializedName("create_date")
            public long create_date;
            @SerializedName("homework_id")
            public int homework_id;
            /**
             * A string here, which accepts the empty value shown in the sample; MediaArchived
             * below keeps media_id as an int, which needs a number or numeric text.
             */
            @SerializedName("media_id")
            public String media_id;
            @SerializedName("media_archived_list")
            public List<MediaArchived> media_archived_list = new ArrayList<>();

            public class MediaArchived {
                @SerializedName("file_type_dsid")
                public int file_type_dsid;
                @SerializedName("media_snapshot")
                public String media_snapshot;
                @SerializedName("media_id")
                public int media_id;
                @SerializedName("media_url")
                public String media_url;
            }

        }
    }

    public Data data = new Data();
}
