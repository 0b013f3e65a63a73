package com.jalnelix.android.wdb.shop.util;

import melrelor.shop3.AppContextHolder;

/** Small rules of the shop cards: grade icons, counts for display, follow-state sync. */
public class ShopUtil {

    public static int getGradeIcon(int gradeType) {
        return AppContextHolder.getGradeIconRes(gradeType);
    }

    public static String formatNumber(Integer count) {
        return AppContextHolder.formatCount(count);
    }

    public static void syncFollowState(boolean followed, String userId) {
        AppContextHolder.notifyFollowChanged(followed, userId);
    }
}
