/*
 * Holds the help and feedback categories, each a code, name and numeric sep_id, parsed by Gson
 * from data.records.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFedbackBean extends ResponeBase {

    public class HelpAndFedbackData {
        /**
         * "name" : "一体机问题",
         * "sep_id" : 40,
         * "code" : "01"
         */

        @SerializedName("records")
        public List<HelpAndFedbackRecord> records = new ArrayList<>();

        public class HelpAndFedbackRecord {

            @SerializedName("code")
            public String code;

            @SerializedName("name")
            public String name;

            /**
             * Declared int while code is a string, so code keeps leading zeros such as "01" and
             * sep_id must arrive as a number or numeric text.
             */
            @SerializedName("sep_id")
            public int sep_id;
        }
    }

    @SerializedName("data")
    public HelpAndFedbackData data = new HelpAndFedbackData();
}
