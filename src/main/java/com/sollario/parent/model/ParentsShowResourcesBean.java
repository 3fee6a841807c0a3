/*
 * Models a list of shared resources under data.records. Each record has an id, name, numeric file
 * type, description, play, share and up and down vote counts, play-info and snapshot URLs. It also
 * holds a media_archived_list of archived media, each with a snapshot, media id, URL and file
 * type.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ParentsShowResourcesBean extends ResponeBase {

    public class ParentsShowResourcesData {
        public class ParentsShowResourcesRecords {
            @SerializedName("id")
            public int id;

            @SerializedName("name")
            public String name;

            @SerializedName("file_type")
            public int fileType;

            @SerializedName("description")
            public String description;

            @SerializedName("play_cnt")
            public int playCnt;

            /**
             * The key is camelCase shareCnt, unlike the snake_case keys beside it; the annotation
             * must match the JSON exactly.
             */
            @SerializedName("shareCnt")
            public int shareCnt;

            @SerializedName("vote_good_cnt")
            public int voteGoodCnt;

            @SerializedName("vote_bad_cnt")
            public int voteBadCnt;

            @SerializedName("play_info_url")
            public String playInfoUrl;

            @SerializedName("snapshot_url")
            public String snapshotUrl;

            @SerializedName("media_archived_list")
            public List<ParentsShowResourcesArchived> archivedList = new ArrayList<>();

            public class ParentsShowResourcesArchived {

                @SerializedName("media_snapshot")
                public String media_snapshot;
                /**
                 * A string here but an int in ParentsPublishHomeWorkResourceBean, so the two
                 * archived media types are not interchangeable.
                 */
                @SerializedName("media_id")
                public String media_id;
                @SerializedName("media_url")
                public String media_url;
                @SerializedName("file_type_dsid")
                public int file_type_dsid;

            }
        }

        @SerializedName("records")
        public List<ParentsShowResourcesRecords> records = new ArrayList<>();
    }

    @SerializedName("data")
    public ParentsShowResourcesData data = new ParentsShowResourcesData();
}
