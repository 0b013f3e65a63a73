package com.jalnelix.android.lib.vdplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback statistics of the current page, keyed by video url: click time, cache speed, buffer
 * count. clear() starts a new page and keeps the last page's buffer count.
 */
public class Statistic {

    public static final String KEY_BUFFER_COUNT = "bufferCount";

    /**
     * The previous page's intent extras (or query parameters) as JSON.
     */
    public static String prePageIntentInfo;

    private static final Map<String, Map<String, Object>> values = new HashMap<>();
    private static int lastBufferCount;

    public static synchronized void put(String url, String key, Object value) {
        Map<String, Object> urlValues = values.get(url);
        if (urlValues == null) {
            urlValues = new HashMap<>();
            values.put(url, urlValues);
        }
        urlValues.put(key, value);
    }

    public static synchronized Object get(String url, String key) {
        Map<String, Object> urlValues = values.get(url);
        return urlValues == null ? null : urlValues.get(key);
    }

    /**
     * Ends the current page: its highest buffer count becomes getLastBufferCount().
     */
    public static synchronized void clear() {
        int bufferCount = 0;
        for (Map<String, Object> urlValues : values.values()) {
            Object count = urlValues.get(KEY_BUFFER_COUNT);
            if (count instanceof Number) {
                bufferCount = Math.max(bufferCount, ((Number) count).intValue());
            }
        }
        lastBufferCount = bufferCount;
        values.clear();
    }

    public static synchronized int getLastBufferCount() {
        return lastBufferCount;
    }
}
