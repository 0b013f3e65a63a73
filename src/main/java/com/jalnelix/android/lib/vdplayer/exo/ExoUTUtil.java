/*
 * Reports player events and errors to the WDUT tracker under one shared event id, and passes the
 * tracker a copy of the caller's arguments. commitErrorTrace writes the exception's full stack
 * trace to a string and adds it to the arguments in Base64. When that trace mentions a full disk,
 * it also records the free cache space and starts a cache clear on the io executor. Both methods
 * catch and print any failure, so reporting never throws to the caller.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.util.Base64;
import android.util.Log;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ExoUTUtil {

    /**
     * Every event sent from this class carries this id, and arg1 tells the events apart.
     */
    public static final int PLAY_EVENTID = 3122;

    /**
     * This is matched as a substring of the whole printed trace, so it is found in a nested cause
     * as well as in the exception's own message.
     */
    public static final String FILE_ERROR = "No space left on device";

    public static void trackEvent(String desc, Map<String, Object> args) {
        try {
            if (args == null) {
                args = new HashMap<>();
            }
            // The event gets this copy, so later changes the caller makes to args do not reach it.
            Map<String, Object> newArgs = new HashMap<>();
            newArgs.putAll(args);
            Log.v("ExoFLow", desc + " " + args.toString());
            WDUT.trackEvent(
                    UTEventInfo.newBuilder()
                            .setArg1(desc)
                            .setArgs(newArgs)
                            .setEventId(PLAY_EVENTID)
                            .build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void commitErrorTrace(final Exception e, Map<String, Object> args, String errorTag) {
        if (e == null) return;
        try {
            if (DebugConfig.isDebug()) e.printStackTrace();
            if (args == null) {
                args = new HashMap<>();
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace also writes the "Caused by" chain, so the disk check and the encoded
            // description both cover causes.
            e.printStackTrace(pw);
            pw.flush();
            Map<String, Object> newArgs = new HashMap<>();
            newArgs.putAll(args);
            if (sw.toString().contains(FILE_ERROR)) {
                // 单独处理 磁盘空间不足的case
                newArgs.put("leftFreeSize",VideoCacheManager.getFreeSpaceMb());
                // Clearing runs on the io executor, so this method returns without waiting, and a
                // clearing failure is only printed.
                VExecutorManager.INSTANCE.io().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoCacheManager.clearCache();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            // errorCode names the class of the cause, or of e itself when it has no cause.
            newArgs.put("errorCode", (e.getCause() != null ? e.getCause() : e).getClass().getName());
            // getBytes uses the platform default charset, and Base64.DEFAULT breaks the encoded
            // text into lines.
            newArgs.put("description", new String(Base64.encode(sw.toString().getBytes(), Base64.DEFAULT)));
            WDUT.trackEvent(
                    new UTEventInfo.Builder()
                            .setEventId(PLAY_EVENTID)
                            .setArg1("playError")
                            .setArg2(errorTag)
                            .setArgs(newArgs)
                            .build()
            );
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


}
