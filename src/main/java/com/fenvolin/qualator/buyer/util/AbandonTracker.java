package com.fenvolin.qualator.buyer.util;

import android.content.Context;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

/**
 * Reports a buy page that was left without placing an order: the page, its url and how long it was open.
 */
public final class AbandonTracker {

    private static final AbandonTracker INSTANCE = new AbandonTracker();

    private AbandonTracker() {
    }

    public static AbandonTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String url, String page, long startTime) {
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setPage(page)
                .setEventId(19999)
                .setArg1(url)
                .setArg2(String.valueOf(System.currentTimeMillis() - startTime))
                .build());
    }
}
