package com.qualator.tinker.update;

import android.content.Context;

import com.android.jalnelix.lib.dync.monitor.WTReport;
import com.jalnelix.tinker.log.TinkerLog;

/**
 * Reports how one patch ended: logged with its version, time, memory and reason, and sent as the
 * hot-patch tracking event "onApplied" (WTReport) with its time and outcome.
 */
public class PatchResultReporter {
    private static final String TAG = "Tinker.PatchResultReporter";

    public static void report(Context context, boolean success, int version, long startTime, int usedMemory, String message) {
        long cost = System.currentTimeMillis() - startTime;
        TinkerLog.info(TAG, "patch " + version + " success:" + success + " cost:" + cost + " ms memory:" + usedMemory
                + " " + message);
        WTReport.getInstance(context).onApplied(cost, success, String.valueOf(version));
    }
}
