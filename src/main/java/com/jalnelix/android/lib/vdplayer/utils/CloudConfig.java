/*
 * Holds player settings in one shared instance: string-keyed values of any type in a concurrent
 * map, plus a few volatile boolean switches with plain setters and getters. Callers store values
 * with putConfig and read them back through typed getters, which return the caller's default when
 * the key is empty, absent or holds a value of another type. The preload page set is returned as
 * the live set, so callers change it in place.
 */
package com.jalnelix.android.lib.vdplayer.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudConfig {
    private static final String TAG = "CloudConfig";

    public static final String KEY_MAX_BUFFER_US = "player_max_buffer_ms";

    public static final String KEY_START_PLAYBACK_BUFFERED_MS = " player_play_buffed_ms";

    public static final String KEY_MAX_BUFFER_MS_RE_BUFFER = "player_after_re_buffer_ms";

    public static final String KEY_USE_DEFAULT_CONTROLLER = "player_use_default_control";

    /**
     * A buffering time in milliseconds (1500 ms is 1.5 s) that callers can pass as the default to
     * getIntConfig.
     */
    public static final int DEFAULT_BUFFERED_PLAY_MS = 1500;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why putConfig filters them out
     * before storing.
     */
    private Map<String, Object> configMap = new ConcurrentHashMap<>();
    private HashSet<String> mPreloadPlayerPages = new HashSet<>();

    /**
     * Volatile so that a value set on one thread is seen by reads on other threads without
     * locking; the other boolean switches below are declared the same way.
     */
    private volatile boolean mReleaseAsync = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once across threads.
     */
    static class InstanceHolder {
        static CloudConfig instance = new CloudConfig();
    }

    public static CloudConfig getInstance() {
        return InstanceHolder.instance;
    }

    public void putConfig(String key, Object value) {
        // An empty or null key or a null value is silently ignored rather than stored; a repeated
        // key overwrites the earlier value.
        if (!TextUtils.isEmpty(key) && value != null) {
            configMap.put(key, value);
        }
    }

    public void setReleaseAsync(boolean releaseAsync) {
        this.mReleaseAsync = releaseAsync;
    }

    public HashSet<String> getPreloadPlayerPages() {
        return mPreloadPlayerPages;
    }

    public boolean releaseAsync() {
        return mReleaseAsync;
    }

    public boolean getBooleanConfig(String key, boolean defaultValue) {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " boolean config key: " + key);
        }
        Boolean isPlayBuffered = new Boolean(defaultValue);
        if (!TextUtils.isEmpty(key)) {
            Object object = configMap.get(key);
            // Only an actual Boolean overrides the default; a stored String such as "true" still
            // yields defaultValue.
            if (object instanceof Boolean) {
                isPlayBuffered = ((Boolean) object);
            }
        }
        return isPlayBuffered;
    }

    public int getIntConfig(String key, int defaultValue) {
        Integer playBufferedTime = defaultValue;
        if (!TextUtils.isEmpty(key)) {
            Object object = configMap.get(key);
            // The match is by exact boxed type. For example, putConfig(KEY_MAX_BUFFER_US, 3000L)
            // stores a Long, so getIntConfig(KEY_MAX_BUFFER_US, 1500) returns 1500, not 3000.
            if (object instanceof Integer) {
                playBufferedTime = ((Integer) object);
            }
        }
        return playBufferedTime;
    }

    public String getStringConfig(String key, String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            Object object = configMap.get(key);
            if (object instanceof String) {
                defaultValue = ((String) object);
            }
        }
        return defaultValue;
    }

    private volatile boolean replaceQuicUrlEnable = true;

    public boolean isReplaceQuicUrlEnable() {
        return replaceQuicUrlEnable;
    }

    public void setReplaceQuicUrlEnable(boolean replaceQuicUrlEnable) {
        this.replaceQuicUrlEnable = replaceQuicUrlEnable;
    }

    private volatile boolean httpCronetEnable = true;

    public void setHttpCronetEnable(boolean httpCronetEnable){
        this.httpCronetEnable = httpCronetEnable;
    }

    public boolean isHttpCronetEnable() {
        return this.httpCronetEnable;
    }

}
