/*
 * Bridges the safe-mode library to event tracking: uploadSafeModeData registers a callback with
 * WDSafeMode, and each callback kind commits one trace event on the "SafeMode" page with its own
 * event id, 3330 to 3334. configSafeMode passes a non-empty configuration string to the same
 * WDSafeMode instance, such as the value AppSessionUtil.getSafeModeConfig reads.
 */
package com.jalnelix.android.wdb.main.util;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.safemode.analyze.SafeModeAnalyzer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

public class SafeModeUtil {

    public static final String PAGE_NAME = "SafeMode";

    public static void uploadSafeModeData(Activity activity) {
        // A null or finishing activity skips the upload, so no callback is registered for a
        // closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WDSafeMode.getInstance().uploadDataPoint(activity, new SafeModeAnalyzer.AnalyzerCallback() {
            @Override
            public void launchFailed(String type) {
                // String.valueOf turns a null type into the text "null" rather than leaving arg1
                // unset.
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                        .setPage(PAGE_NAME)
                        .setEventId(3330)
                        .setArg1(String.valueOf(type));
                // Tracking failures, Errors included, are swallowed so reporting cannot break the
                // safe-mode flow.
                try {
                    WDUT.commitEvent(traceBuilder);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void triggerFirstLevelSafeMode(String type) {
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                        .setPage(PAGE_NAME)
                        .setEventId(3331)
                        .setArg1(String.valueOf(type));
                try {
                    WDUT.commitEvent(traceBuilder);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void triggerSecondLevelSafeMode(String type) {
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                        .setPage(PAGE_NAME)
                        .setEventId(3332)
                        .setArg1(String.valueOf(type));
                try {
                    WDUT.commitEvent(traceBuilder);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void triggerPluginRepair(String type) {
                // This callback sets no arg1, so the type passed in is not sent.
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                        .setPage(PAGE_NAME)
                        .setEventId(3333);
                try {
                    WDUT.commitEvent(traceBuilder);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void triggerDynamicRepair(String type) {
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                        .setPage(PAGE_NAME)
                        .setEventId(3334)
                        .setArg1(String.valueOf(type));
                try {
                    WDUT.commitEvent(traceBuilder);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public static void configSafeMode(String conf) {
        // Null or empty config leaves the current safe-mode settings unchanged.
        if (TextUtils.isEmpty(conf)) {
            return;
        }
        WDSafeMode.getInstance().config(conf);
    }
}
