/*
 * Forwards safe-mode events from the safe-mode library to the tracking library. upload hands the
 * WDSafeMode singleton an anonymous callback. Each callback method builds a trace on page PAGE
 * with its own event id, from 3330 to 3334, and commits it. All but triggerPluginRepair also put
 * their string argument in arg1. config passes a device id to the same singleton.
 */
package com.fenvolin.qualator.buyer.util;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnelix.android.lib.safemode.analyze.SafeModeAnalyzer;
import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

public class WDBSafeModeTools {

    /**
     * The page name shared by all five events, so the events differ only by event id and arg1.
     */
    public static final String PAGE = "SafeMode";

    public static void upload(Activity context) {
        // A null or finishing activity sends nothing, and no callback is registered for that call.
        if (context != null && !context.isFinishing()) {
            WDSafeMode.getInstance().uploadDataPoint(context, new SafeModeAnalyzer.AnalyzerCallback() {
                @Override
                public void launchFailed(String version) {
                    // String.valueOf turns a null version into the text "null", so arg1 is never
                    // null.
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setPage(PAGE).setEventId(3330)
                            .setArg1(String.valueOf(version));
                    try {
                        // Any Throwable from committing is swallowed, so a tracking failure never
                        // escapes into the safe-mode library's callback.
                        WDUT.commitEvent(builder);
                    }catch (Throwable ignored){
                    }
                }

                @Override
                public void triggerFirstLevelSafeMode(String version) {
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setPage(PAGE).setEventId(3331)
                            .setArg1(String.valueOf(version));
                    try {
                        WDUT.commitEvent(builder);
                    }catch (Throwable ignored){
                    }
                }

                @Override
                public void triggerSecondLevelSafeMode(String version) {
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setPage(PAGE).setEventId(3332)
                            .setArg1(String.valueOf(version));
                    try {
                        WDUT.commitEvent(builder);
                    }catch (Throwable ignored){
                    }
                }

                @Override
                public void triggerPluginRepair(String s) {
                    // The only event with no arg1: its argument s is not sent.
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setPage(PAGE).setEventId(3333);
                    try {
                        WDUT.commitEvent(builder);
                    }catch (Throwable ignored){
                    }
                }

                @Override
                public void triggerDynamicRepair(String s) {
                    TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setPage(PAGE).setEventId(3334)
                            .setArg1(String.valueOf(s));
                    try {
                        WDUT.commitEvent(builder);
                    }catch (Throwable ignored){
                    }
                }
            });
        }
    }

    public static void config(String devicesId){
        // TextUtils.isEmpty is true for both null and "", so neither reaches config.
        if (!TextUtils.isEmpty(devicesId)) {
            WDSafeMode.getInstance().config(devicesId);
        }
    }
}
