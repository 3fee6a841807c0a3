/*
 * Models a paged list of evaluations. data holds the paging counts total, page_count, page and
 * page_size as ints, next to a records array. Each record gives an id, theme, comment text, author
 * name and login, a score and a creation time.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LearningEvaluationBean extends ResponeBase {

    public class LearningEvaluationData {


        /**
         * "total": 3,
         * "page_count":1,
         * "page":1,
         * "page_size":10}
         */
        public class LearningEvaluationRecords {
            /**
             * {
             *  "id": 201,
             * "comments": "是啊",
             * "score": 1,
             * "create_date":1493677236
             */

            @SerializedName("id")
            public int id;

            @SerializedName("theme")
            public String theme;

            @SerializedName("comments")
            public String comments;

            @SerializedName("full_name")
            public String full_name;

            @SerializedName("login_name")
            public String login_name;

            @SerializedName("score")
            public int score;

            @SerializedName("create_date")
            public long create_date;

        }

        /**
         * Declared int here, while PageBase keeps the same paging keys as strings; a quoted
         * numeric value still parses into an int, but non-numeric text makes Gson fail.
         */
        @SerializedName("total")
        public int total;

        @SerializedName("page_count")
        public int page_count;

        @SerializedName("page")
        public int page;

        @SerializedName("page_size")
        public int page_size;

        @SerializedName("records")
        public List<LearningEvaluationRecords> record = new ArrayList<LearningEvaluationRecords>();
    }

    @SerializedName("data")
    public LearningEvaluationData data = new LearningEvaluationData();

}
