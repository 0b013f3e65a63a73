package com.fenvolin.qualator.buyer.stat;

import android.text.TextUtils;

import com.fenvolin.lib.event.ReportEvent;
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
}
