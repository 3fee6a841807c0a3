/*
 * Parses the detail of a job or tip item. Its data object carries every HomeworkBean field plus
 * content, subject name, type, end date and author name.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

/**
 * job或者tips查看详情
 */

public class JobOrTipItemDetailBean extends ResponeBase {

    public class Data extends HomeworkBean{

        private static final long serialVersionUID = 1L;

        @SerializedName("content")
        public String content;

        @SerializedName("subject_name")
        public String subject_name;

        @SerializedName("type")
        public String type;

        /**
         * A long, like the inherited create_date.
         */
        @SerializedName("end_date")
        public long end_date;

        @SerializedName("full_name")
        public String full_name;
    }

    @SerializedName("data")
    public Data data = new Data();
}
