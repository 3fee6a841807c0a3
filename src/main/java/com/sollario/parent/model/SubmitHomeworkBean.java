package com.sollario.parent.model;

/**
 * 提交作业答案的结果（只读取 code）
 */
public class SubmitHomeworkBean extends ResponeBase {

}
