package com.fenvolin.qualator.buyer.stat;

import android.text.TextUtils;

import com.fenvolin.lib.event.ReportEvent;
import com.fenvolin.lib.stat.StatParams;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

/**
 * Sends the buyer app's statistics events through the app's tracker (WDUT).
 */
public final class StatReporter {

    /** Event id of a page event (an action on a page). */
    private static final int EVENT_ID_PAGE = 2001;

    private StatReporter() {
    }

    public static void report(ReportEvent event) {
        if (event == null) {
            return;
        }
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID_PAGE)
                .setArg1(event.getAction())
                .setArg2(event.getType())
                .setArg3(event.getArgs());
        if (!TextUtils.isEmpty(event.getPage())) {
            builder.setPage(event.getPage());
        }
        WDUT.commitEvent(builder);
    }

    /** A page's statistics fields: the event id as arg1, the page, and all non-empty fields as args. */
    public static void report(StatParams params) {
        if (params == null) {
            return;
        }
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID_PAGE)
                .setArg1(params.getEventId())
                .setArgs(params.toMap());
        if (!TextUtils.isEmpty(params.getPage())) {
            builder.setPage(params.getPage());
        }
        WDUT.commitEvent(builder);
    }
}
