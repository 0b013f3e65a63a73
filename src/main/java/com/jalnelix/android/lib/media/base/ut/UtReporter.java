package com.jalnelix.android.lib.media.base.ut;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a media page's event to WDUT with the session id in its args.
 */
public final class UtReporter {

    private UtReporter() {
    }

    public static void report(int eventId, String arg1, String page, Map<String, ?> args) {
        Map<String, Object> all = new HashMap<>();
        all.put("mediaSessionId", SessionUTUtil.getSessionId());
        if (args != null) {
            all.putAll(args);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        if (page != null) {
            builder.setPage(page);
        }
        builder.setArg1(arg1).setArgs(all).setEventId(eventId);
        WDUT.trackEvent(builder.build());
    }

    public static void reportClick(int eventId, String arg1, String page, Map<String, ?> args) {
        report(eventId, arg1, page, args);
    }

    public static void trackClick(int eventId, String arg1, String page, Map<String, ?> args) {
        report(eventId, arg1, page, args);
    }

    public static void trackEvent(int eventId, String arg1, String page, Map<String, ?> args) {
        report(eventId, arg1, page, args);
    }

    public static void reportEvent(int eventId, String arg1, String page, Map<String, ?> args) {
        report(eventId, arg1, page, args);
    }

    public static void reportPage(int eventId, String page, Map<String, ?> args) {
        report(eventId, page, page, args);
    }
}
