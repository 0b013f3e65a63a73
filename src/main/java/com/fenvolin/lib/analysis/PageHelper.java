/*
 * Holds the page name callers set and falls back to the name from AppContextHolder while none
 * (null or empty) is set.
 */
package com.fenvolin.lib.analysis;

import android.text.TextUtils;

import com.fenvolin.lib.statistics.AppContextHolder;

public class PageHelper {
	private static String currentPage = "";
	
	public static void setCurrentPage(String pageName) {
		currentPage = pageName;
	}
	
	public static String getCurrentPage() {
		if (TextUtils.isEmpty(currentPage)) {
			return AppContextHolder.getPageName(AppContextHolder.context);
		}
		return currentPage;
	}
}
