/*
 * Gson model for a paged reply listing a child's submitted homework, each with the teacher's
 * evaluation. The data object holds paging numbers and a records list. Each record nests an answer
 * object and its own media list, and the answer carries a second media list with the same keys.
 * All nested types are inner (non-static) classes, and Gson fills any ResponeBase fields alongside
 * these.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChildrenHomeworkAnswerBean extends ResponeBase {
    /**
     * When this bean is built by its constructor, data and its records list start non-null, so a
     * reply without a data key reads as zero records.
     */
    @SerializedName("data")
    public ChildrenHomeworkAnswerData data = new ChildrenHomeworkAnswerData();

    /**
     * 孩子历史作业
     */
    public class ChildrenHomeworkAnswerData {
        @SerializedName("records")
        public List<ChildrenHomeworkAnswerRecords> records = new ArrayList<ChildrenHomeworkAnswerRecords>();
        /**
         * These paging fields are declared here directly rather than inherited from PageBase as
         * some other list beans do. total and page_count are taken as sent, not worked out from
         * page_size.
         */
        @SerializedName("page")
        public int page;
        @SerializedName("next_page")
        public String next_page;
        @SerializedName("total")
        public int total;
        @SerializedName("page_size")
        public int page_size;
        @SerializedName("page_count")
        public int page_count;

        /**
         * 记录
         */
        public class ChildrenHomeworkAnswerRecords {
            @SerializedName("id")
            public int id;
            @SerializedName("answer")
            public ChildrenHomeworkAnswer answer = new ChildrenHomeworkAnswer();
            @SerializedName("name")
            public String name;
            /**
             * create_date and end_date are longs, so a value outside the long range or with a
             * fraction makes Gson reject the whole reply.
             */
            @SerializedName("create_date")
            public long create_date;
            @SerializedName("end_date")
            public long end_date;
            @SerializedName("play_len")
            public int play_len;
            @SerializedName("file_type")
            public int file_type;
            @SerializedName("snapshot_url")
            public String snapshot_url;
            @SerializedName("subject_name")
            public String subject_name;
            @SerializedName("homework_count")
            public int homework_count;
            @SerializedName("submit_homework_count")
            public int submit_homework_count;
            @SerializedName("login_name")
            public String login_name;
            @SerializedName("full_name")
            public String full_name;
            @SerializedName("mobile_no")
            public String mobile_no;
            @SerializedName("homework_by_month")
            public int homework_by_month;
            @SerializedName("homework_by_year")
            public int homework_by_year;
            @SerializedName("grade_id")
            public int grade_id;
            @SerializedName("stu_login_name")
            public String stu_login_name;
            @SerializedName("media_path")
            public String media_path;
            /**
             * The Java name mediaList maps the JSON key media_list, so search by the key when
             * matching against replies.
             */
            @SerializedName("media_list")
            public List<ChildrenHomeworkMediaList> mediaList = new ArrayList<ChildrenHomeworkMediaList>();

            /**
             * 作业内容详情
             */
            public class ChildrenHomeworkMediaList {
                /**
                 * media_id is a String here but an int in ChildrenHomeworkAnswer, so the two ids
                 * cannot be compared without conversion.
                 */
                @SerializedName("media_id")
                public String media_id;
                @SerializedName("media_content")
                public String media_content;
                @SerializedName("file_type_dsid")
                public int file_type_dsid;
                @SerializedName("media_url")
                public String media_url;
                @SerializedName("media_snapshot")
                public String media_snapshot;
            }

            /**
             * 老师评估
             */
            public class ChildrenHomeworkAnswer {
                @SerializedName("id")
                public int id;
                @SerializedName("create_date")
                public long create_date;
                @SerializedName("login_name")
                public String login_name;
                @SerializedName("full_name")
                public String full_name;
                @SerializedName("snapshot_url")
                public String snapshot_url;
                @SerializedName("file_type")
                public int file_type;
                /**
                 * Kept as a raw String rather than a boolean, so callers must compare its text.
                 */
                @SerializedName("teacher_has_evaluation")
                public String teacher_has_evaluation;
                /**
                 * An int that reads as 0 when the key is absent, which cannot be told apart from a
                 * real score of 0.
                 */
                @SerializedName("teacher_evaluation_score")
                public int teacher_evaluation_score;
                @SerializedName("teacher_evaluation_comments")
                public String teacher_evaluation_comments;
                @SerializedName("content")
                public String content;
                @SerializedName("media_id")
                public int media_id;
                /**
                 * This reads the same media_list key as the record's list but into
                 * ChildrenHomeworkAnswerMediaList, a separate type.
                 */
                @SerializedName("media_list")
                public List<ChildrenHomeworkAnswerMediaList> mediaList = new ArrayList<ChildrenHomeworkAnswerMediaList>();

                /**
                 * 老师的评估
                 */
                public class ChildrenHomeworkAnswerMediaList {
                    /**
                     * Has the same five keys as ChildrenHomeworkMediaList, including media_id as a
                     * String, but the two types are not interchangeable in Java.
                     */
                    @SerializedName("file_type_dsid")
                    public int file_type_dsid;
                    @SerializedName("media_content")
                    public String media_content;
                    @SerializedName("media_url")
                    public String media_url;
                    @SerializedName("media_snapshot")
                    public String media_snapshot;
                    @SerializedName("media_id")
                    public String media_id;
                }
            }
        }
    }
}
