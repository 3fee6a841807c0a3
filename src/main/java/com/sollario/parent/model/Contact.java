/*
 * Gson model for a class address book split into parents, students and teachers, with each list
 * read from its own clz_ key into ContactDetial entries.
 */
package com.sollario.parent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Contact extends ResponeBase {

    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("clz_parents")
        public List<ContactDetial> parents = new ArrayList<ContactDetial>();//老师角色通讯录列表
        @SerializedName("clz_students")
        public List<ContactDetial> students = new ArrayList<ContactDetial>();//老师角色通讯录列表
        @SerializedName("clz_teachers")
        public List<ContactDetial> teachers = new ArrayList<ContactDetial>();//老师角色通讯录列表
    }
}
