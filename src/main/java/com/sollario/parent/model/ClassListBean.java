/*
 * Gson model for a list of classes, where each record holds an id, a name, an avatar and a circle
 * count.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClassListBean{
    /**
     * Named mClassDynamicData, but it holds ClassListData, not a ClassDynamicBean type.
     */
    @SerializedName("data")
    public ClassListData mClassDynamicData = new ClassListData();

    public class ClassListData {
        @SerializedName("records")
        public List<ClassListRecord> classListRecords = new ArrayList<ClassListRecord>();

        public class ClassListRecord {
           /**
            * This bean reads the key clz_avatar, not clz_avatar_url as ClassDynamicInfoBean does.
            */
           @SerializedName("clz_avatar")
           public String clz_avatar;
            @SerializedName("clz_circle_count")
            public int clz_circle_count;
            @SerializedName("clz_name")
            public String clz_name;
            @SerializedName("id")
            public int id;
        }
    }
}
