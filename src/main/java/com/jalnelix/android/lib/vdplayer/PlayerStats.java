/*
 * Static store of per-URL playback facts, keyed first by video URL and then by a key such as
 * clickTime or cacheSpeed, plus a shared player index and last video URL. putInfo creates the
 * inner map on first use and overwrites a repeated key. The getters return 0 or an empty string
 * when the URL, the key or the expected type is missing.
 */
package com.jalnelix.android.lib.vdplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器关键数据采集
 */
public class PlayerStats {

    public static final String CLICK_TIME_KEY = "clickTime";
    public static final String CACHE_SPEED_KEY = "cacheSpeed";
    public static final String BUFFER_COUNT_KEY = "buffer_count";
    public static final String DEFAULT_URL_KEY = "default_url";
    private static HashMap<String, Map<String, Object>> infoMap = new HashMap<>();
    /**
     * -1 until setPlayerIndex is called.
     */
    private static int playerIndex = -1;

    public static String lastVideoUrl = null;

    /**
     * 记录关键信息
     */
    public static void putInfo(String url, String key, Object value) {
        // Empty URLs or keys and null values are ignored rather than stored.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if (infoMap.get(url) != null) {
            infoMap.get(url).put(key, value);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(key, value);
            infoMap.put(url, map);
        }
    }

    /**
     * 获取播放点击时间
     */
    public static long getClickTime(String url) {
        if (infoMap.get(url) != null) {
            Map<String, Object> map = infoMap.get(url);
            // Only a Long counts, so a click time stored as an Integer reads back as 0.
            if (map.get(CLICK_TIME_KEY) instanceof Long) {
                return (long) map.get(CLICK_TIME_KEY);
            }
        }
        return 0;
    }

    /**
     * 获取缓存速度
     */
    public static String getCacheSpeed(String url) {
        if (infoMap.get(url) != null) {
            Map<String, Object> map = infoMap.get(url);
            if (map.get(CACHE_SPEED_KEY) instanceof String) {
                return (String) map.get(CACHE_SPEED_KEY);
            }
        }
        return "";
    }

    public static void setPlayerIndex(int index) {
        playerIndex = index;
    }

    public static int getPlayerIndex() {
        return playerIndex;
    }

    /**
     * 清除所有信息
     */
    public static void clearInfo() {
        // Empties every URL's entry but leaves playerIndex and lastVideoUrl as they are.
        infoMap.clear();
    }
}
