package com.jalnelix.android.lib.video.base.util;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports events and failures of the video pages to the tracking service, tagged with the page.
 */
public class ReportUtils {

    public static void trackEvent(String eventName, String page, Map<String, String> params) {
        Map<String, Object> properties = new HashMap<>();
        if (params != null) {
            properties.putAll(params);
        }
        properties.put("page", page);
        WDUT.trackClickEvent(eventName, properties);
    }

    public static void reportError(String message, String page) {
        VideoCoreLogUtil.e(page + ":" + message);
        Map<String, String> params = new HashMap<>(1);
        params.put("message", message);
        trackEvent("video_error", page, params);
    }

    public static void reportException(Throwable e, String page) {
        reportError(Log.getStackTraceString(e), page);
    }
}
