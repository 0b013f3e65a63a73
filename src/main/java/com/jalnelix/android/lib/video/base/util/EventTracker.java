package com.jalnelix.android.lib.video.base.util;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracking of one video session (from opening the video pages to publishing): the properties
 * put into the session go with every event sent until the next session starts; markStart and
 * getDuration time the latest marked step.
 */
public class EventTracker {

    private static final Map<String, Object> sessionProperties = new HashMap<>();
    private static long markTime;

    public static synchronized void startSession() {
        sessionProperties.clear();
        sessionProperties.put("videoSessionId", UUID.randomUUID().toString());
        markTime = System.currentTimeMillis();
    }

    public static synchronized void resetValue(String key) {
        sessionProperties.remove(key);
    }

    public static synchronized void putProperty(String key, Object value) {
        sessionProperties.put(key, value);
    }

    public static void trackValue(String key, Object value) {
        putProperty(key, value);
    }

    public static synchronized void markStart(String step) {
        markTime = System.currentTimeMillis();
        sessionProperties.put("step", step);
    }

    /** ms since the latest markStart (or the session start). */
    public static synchronized long getDuration() {
        return System.currentTimeMillis() - markTime;
    }

    public static synchronized void trackEvent(String eventName, Map<String, ?> params) {
        Map<String, Object> properties = new HashMap<>(sessionProperties);
        if (params != null) {
            properties.putAll(params);
        }
        WDUT.trackClickEvent(eventName, properties);
    }

    public static void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    /** An event of a page: the page (stats name) goes with the parameters. */
    public static void trackEvent(String page, String eventName, Map<String, ?> params) {
        Map<String, Object> properties = new HashMap<>();
        if (params != null) {
            properties.putAll(params);
        }
        properties.put("page", page);
        trackEvent(eventName, properties);
    }

    public static void trackPageEvent(String eventName, String page, Map<String, ?> params) {
        trackEvent(page, eventName, params);
    }

    public static void onEvent(String page, String eventName) {
        trackEvent(page, eventName, null);
    }

    public static void onEventWithArgs(String page, String eventName, Map<String, ?> params) {
        trackEvent(page, eventName, params);
    }

    public static void track(String eventName) {
        trackEvent(eventName, null);
    }

    public static void track(String eventName, Map<String, ?> params) {
        trackEvent(eventName, params);
    }

    public static void trackWithParams(String eventName, Map<String, ?> params) {
        trackEvent(eventName, params);
    }

    public static void trackEventWithParams(String eventName, Map<String, ?> params) {
        trackEvent(eventName, params);
    }
}
