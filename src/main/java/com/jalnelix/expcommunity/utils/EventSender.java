package com.jalnelix.expcommunity.utils;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.Map;

/**
 * Sends the community's click events to the analytics.
 */
public final class EventSender {

    private EventSender() {
    }

    public static void send(String event) {
        WDUT.commitClickEvent(event);
    }

    public static void send(String event, Map<String, String> params) {
        WDUT.commitClickEvent(event, params);
    }
}
