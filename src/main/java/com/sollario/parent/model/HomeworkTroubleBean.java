/*
 * Models the list of parents' questions returned under data.records, each with an id, name, answer
 * count, monthly and yearly counts, the asker's full name, a creation time and a snapshot URL. The
 * Java names troubleData and troublesList differ from the keys data and records, so only the
 * annotations link them to the JSON.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长提问bean
 */

public class HomeworkTroubleBean {

    public class Troubles {

        @SerializedName("records")
        public List<TroublesBean> troublesList  = new ArrayList<>();

        public class TroublesBean {

            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("question_answer_count")
            public int question_answer_count;

            @SerializedName("question_by_month")
            public int question_by_month;

            @SerializedName("question_by_year")
            public int question_by_year;

            @SerializedName("full_name")
            public String full_name;

            @SerializedName("create_date")
            public long create_date;

            @SerializedName("question_snapshot_url")
            public String question_snapshot_url;
        }
    }

    @SerializedName("data")
    public Troubles troubleData = new Troubles();
}
