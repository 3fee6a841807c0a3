/*
 * Holds distinct message codes for the success and failure of the subject, province, city, area
 * and training-list requests. It also holds one static SelectBean slot that every caller shares
 * until it is replaced.
 */
package com.sollario.parent.util;

import com.sollario.parent.model.SelectBean;

public class RequestItem {
	public static final int CLASS_SUBJECT_SUCCESS = 0x1001;
	public static final int CLASS_SUBJECT_FAIL = 0x1002;
	
	public static final int PROVINCES_ITEM_SUCCESS = 0x1004;
	public static final int PROVINCES_ITEM_FAIL = 0x1003;
	
	public static final int CITY_ITEM_SUCCESS = 0x1006;
	public static final int CITY_ITEM_FAIL = 0x1005;
	
	public static final int AREA_ITEM_SUCCESS = 0x1007;
	public static final int AREA_ITEM_FAIL = 0x1008;
	
	public static final int TRAIN_LIST_SUCCESS = 0x1009;
	
	public static final int TRAIN_LIST_FAIL = 0x1010;
	
	public static SelectBean  sBean;
}
