/*
 * Carries a parent's activity counters parsed from data: one int count per area, such as
 * collections, children, classes, teachers, news, homework, games, resources, questions and
 * trainings, plus an id. A counter missing from the response stays 0, which reads the same as a
 * real zero.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

public class ParentDynamicBean extends ResponeBase {

    /*{
        "data": {
        "id": 26,
                "collection_attendee_count":3,
                "training_center_count":2,
	            "childs_attendee_count":1,
	            "clz_attendee_count":4,
	            "teacher_attendee_count":5,
	            "news_attendee_count":6,
	            "homework_attendee_count":7,
	            "games_attendee_count":8,
	            "resources_attendee_count":9,
	            "question_attendee_count"10:,
	            "training_count"11:
	        }
	}*/

    public class ParentDynamicData {

        /**
         * A string field, so the numeric id 26 in the sample above is stored as "26".
         */
        @SerializedName("id")
        public String id;

        @SerializedName("collection_attendee_count")
        public int collection_attendee_count;

        @SerializedName("training_center_count")
        public int training_center_count;

        @SerializedName("childs_attendee_count")
        public int childs_attendee_count;

        @SerializedName("clz_attendee_count")
        public int clz_attendee_count;

        @SerializedName("teacher_attendee_count")
        public int teacher_attendee_count;

        @SerializedName("news_attendee_count")
        public int news_attendee_count;

        @SerializedName("homework_attendee_count")
        public int homework_attendee_count;

        @SerializedName("games_attendee_count")
        public int games_attendee_count;

        @SerializedName("resources_attendee_count")
        public int resources_attendee_count;

        @SerializedName("question_attendee_count")
        public int question_attendee_count;

        @SerializedName("training_count")
        public int training_count;
    }

    /**
     * Initialized, so callers can read the counters without a null check when the response omits
     * data; a JSON null for data still replaces it with null.
     */
    @SerializedName("data")
    public ParentDynamicData parentDynamicData = new ParentDynamicData();
}
