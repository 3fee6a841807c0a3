/*
 * Models a Gson-parsed response whose data object holds a records array of conversation entries.
 * Each entry carries two ids, the message content, the speaker's name, id and avatar, a media type
 * and path, and an unread count. data has no initializer, so it stays null when the key is absent
 * or null; check it before reading records.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Conversations extends ResponeBase {

    public class Data {

        @SerializedName("records")
        public List<Conversation> records = new ArrayList<Conversation>();

        public class Conversation {

            @SerializedName("conv_id")
            public int conv_id;

            @SerializedName("id")
            public int id;
            @SerializedName("content")
            public String content;
            @SerializedName("full_name")
            public String full_name;
            @SerializedName("conversation_type")
            public int conversation_type;
            @SerializedName("speaker_id")
            public int speaker_id;
            /**
             * Held as a long, so the value is not limited to int range.
             */
            @SerializedName("create_date")
            public long create_date;

            @SerializedName("avatar_url")
            public String avatar_url;

            @SerializedName("file_type")
            public int file_type;

            @SerializedName("media_path")
            public String media_path;
            @SerializedName("unread_cnt")
            public int unread_cnt;
        }

    }


    @SerializedName("data")
    public Data data;

}
