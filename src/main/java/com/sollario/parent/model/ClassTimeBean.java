/*
 * Gson model for a list of courses, each with an id, a name and a media path, read from
 * data.records into classInfo.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClassTimeBean extends ResponeBase{
    /**
     * No initializer, so data is null when the reply lacks it.
     */
    @SerializedName("data")
     public Data data;

    public class Data{
        @SerializedName("records")  
        public List<CourseInfo> classInfo=new ArrayList<CourseInfo>();



        public class CourseInfo{
            //专辑id
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("mediaPath")
            public String mediaPath;
        }
    }

}
