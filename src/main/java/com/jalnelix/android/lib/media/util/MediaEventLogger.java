package com.jalnelix.android.lib.media.util;

import android.util.Log;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The creation flow's event log: each step's event goes to WDUT with the session id and the time
 * since the flow started (reset); errors are logged with their tag.
 */
public final class MediaEventLogger {

    private static final String TAG = "MediaEventLogger";
    private static final String PAGE = "media_create";
    private static final int EVENT_ID = 2201;
    private static long startTime = System.currentTimeMillis();

    private MediaEventLogger() {
    }

    /**
     * Starts timing a new creation flow.
     */
    public static void reset() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the flow started.
     */
    public static long getDuration() {
        return System.currentTimeMillis() - startTime;
    }

    public static void track(String event) {
        track(event, (Map<String, ?>) null);
    }

    public static void track(String event, String value) {
        Map<String, Object> args = new HashMap<>();
        args.put("value", value);
        track(event, args);
    }

    public static void track(String event, Map<String, ?> args) {
        Map<String, Object> all = new HashMap<>();
        all.put("mediaSessionId", SessionUTUtil.getSessionId());
        all.put("duration", getDuration());
        if (args != null) {
            all.putAll(args);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(PAGE).setArg1(event).setArgs(all).setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void logEvent(String event, Map<String, ?> args) {
        track(event, args);
    }

    public static void log(String event, Map<String, ?> args) {
        track(event, args);
    }

    public static void logError(Throwable e, String tag) {
        logException(e, tag, null);
    }

    public static void logException(Throwable e, String tag) {
        logException(e, tag, null);
    }

    public static void logException(Throwable e, String tag, Map<String, ?> args) {
        Log.e(TAG, tag, e);
        Map<String, Object> all = new HashMap<>();
        if (args != null) {
            all.putAll(args);
        }
        all.put("tag", tag);
        all.put("error", String.valueOf(e));
        track("exception", all);
    }
}
