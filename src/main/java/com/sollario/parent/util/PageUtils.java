/*
 * Splits a list into numbered pages of a fixed size, and counts how many pages a total needs. Both
 * methods round the page count up, so a partial last page still counts, and pageCount must be
 * non-zero.
 */
package com.sollario.parent.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页适配
 * 
 */
public class PageUtils {
	private static final String TAG = PageUtils.class.getSimpleName();

	/**
	 * 
	 * @param list
	 *            list总数
	 * @param pageCount
	 *            每页显示的item总数
	 * @return 每页显示的数据
	 */
	public static synchronized HashMap<Integer, List<?>> computePage(
			List<?> list, int pageCount) {
		HashMap<Integer, List<?>> mapPage = new HashMap<Integer, List<?>>();
		int pageTotal;
		// For example, 23 items with pageCount 10 give 3 pages: keys 0 and 1 hold 10 items each,
		// and key 2 holds the last 3. An empty list gives an empty map.
		if (list.size() % pageCount == 0) {
			pageTotal = list.size() / pageCount;
		} else {
			pageTotal = list.size() / pageCount + 1;
		}
		for (int i = 0, index = 0; i < pageTotal; i++) {
			List<Object> listPage = new ArrayList<Object>();
			for (int j = 0; j < pageCount; j++) {
				if (index < list.size()) {
					listPage.add(list.get(index++));
				}
			}
			mapPage.put(i, listPage);
		}
		return mapPage;
	}

	/**
	 * @param listNum
	 *            list总数
	 * @param pageCount
	 *            每页显示的item总数
	 * @return 页数总数
	 */
	public static int computePageTotal(int listNum, int pageCount) {
		int pageTotal;
		if (listNum % pageCount == 0) {
			pageTotal = listNum / pageCount;
		} else {
			pageTotal = listNum / pageCount + 1;
		}
		return pageTotal;
	}
}
