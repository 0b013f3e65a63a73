package com.fenvolin.qualator.buyer.ut;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The buyer pages' custom and exposure events, sent through WDUT. The parameters are copied, so callers
 * may clear and reuse their map after each call.
 */
public class UtReporter {

    private UtReporter() {
    }

    public static void report(int eventId, Map<String, String> params) {
        send(eventId, null, params, WDUT.getCurPage());
    }

    public static void report(int eventId, Map<String, String> params, String page) {
        send(eventId, null, params, page);
    }

    public static void reportEvent(int eventId, Map<String, String> params, String page) {
        send(eventId, null, params, page);
    }

    public static void commitEvent(int eventId, Map<String, String> params) {
        send(eventId, null, params, WDUT.getCurPage());
    }

    public static void commitEvent(int eventId, Map<String, String> params, String page) {
        send(eventId, null, params, page);
    }

    /** One shown item, on the current page. */
    public static void addExposure(int eventId, Map<String, String> params) {
        send(eventId, "exposure", params, WDUT.getCurPage());
    }

    public static void commitExposure(int eventId, Map<String, String> params, String page) {
        send(eventId, "exposure", params, page);
    }

    private static void send(int eventId, String arg1, Map<String, String> params, String page) {
        Map<String, Object> args = new HashMap<>();
        if (params != null) {
            args.putAll(params);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder().setEventId(eventId).setArgs(args);
        if (!TextUtils.isEmpty(page)) {
            builder.setPage(page);
        }
        if (arg1 != null) {
            builder.setArg1(arg1);
        }
        WDUT.trackEvent(builder.build());
    }
}
