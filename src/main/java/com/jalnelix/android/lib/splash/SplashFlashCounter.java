package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Today's splash counters: SDK ad flashes shown, the index of the last SDK ad material, and
 * hot-launch priority flashes. They start again from zero each day.
 */
final class SplashFlashCounter {
    private static final String DAY_KEY = "flash_day";
    private static final String AD_COUNT_KEY = "ad_flash_count";
    private static final String AD_INDEX_KEY = "ad_flash_index";
    private static final String PRIORITY_COUNT_KEY = "hot_priority_flash_count";

    private SplashFlashCounter() {
    }

    /**
     * Called before each splash decision: a new day clears the counters.
     */
    static void recordFlash(Context context) {
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        if (!today.equals(SplashPrefs.getString2(context, DAY_KEY))) {
            SplashPrefs.putString(context, DAY_KEY, today);
            SplashPrefs.putInt(context, AD_COUNT_KEY, 0);
            SplashPrefs.putInt(context, AD_INDEX_KEY, -1);
            SplashPrefs.putInt(context, PRIORITY_COUNT_KEY, 0);
        }
    }

    static int getAdFlashCount(Context context) {
        return SplashPrefs.getInt(context, AD_COUNT_KEY, 0);
    }

    static void incrementAdFlashCount(Context context) {
        SplashPrefs.putInt(context, AD_COUNT_KEY, getAdFlashCount(context) + 1);
    }

    /**
     * -1 before any SDK ad material was shown today.
     */
    static int getAdFlashIndex(Context context) {
        return SplashPrefs.getInt(context, AD_INDEX_KEY, -1);
    }

    static void setAdFlashIndex(Context context, int index) {
        SplashPrefs.putInt(context, AD_INDEX_KEY, index);
    }

    static int getHotLaunchPriorityCount(Context context) {
        return SplashPrefs.getInt(context, PRIORITY_COUNT_KEY, 0);
    }

    static void incrementPriorityFlashCount(Context context) {
        SplashPrefs.putInt(context, PRIORITY_COUNT_KEY, getHotLaunchPriorityCount(context) + 1);
    }
}
