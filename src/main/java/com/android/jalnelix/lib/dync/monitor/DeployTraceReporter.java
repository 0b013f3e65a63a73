/*
 * Builds deploy-trace events for the patch load, apply and related stages, and routes each one by
 * process. Each public report method fills a DeployTraceLog with the shared event id, a stage name
 * in arg1, an optional version or id in arg2 and string arguments, then passes it to report. In
 * the patch process the log travels as JSON in a broadcast to UTReceiver. In the main process it
 * is committed through WDUT once the UT_INITED local broadcast has arrived, and is queued until
 * then. init must run in the main process, or the queue never drains.
 */
package com.android.jalnelix.lib.dync.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.jalnelix.android.lib.sugar.api.trace.MethodTracer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeployTraceReporter {
    /**
     * Every event built here uses this one id, so consumers tell events apart by the stage name in
     * arg1 rather than by id.
     */
    private static final int traceEventId = 3312;

    final private static Object instanceLock = new Object();
    /**
     * Volatile so the unlocked null check in getInstance sees either null or a fully constructed
     * object; instanceLock guards creation.
     */
    private static volatile DeployTraceReporter instance;
    /**
     * Only the application context is kept, so the singleton does not hold on to an Activity that
     * was passed to getInstance.
     */
    private final Context appContext;
    /**
     * Holds main-process logs reported before UT_INITED arrives. It is unbounded, and report can
     * add to it from any thread while the receiver polls it.
     */
    private ConcurrentLinkedQueue<DeployTraceLog> pendingLogs = new ConcurrentLinkedQueue<>();
    /**
     * Only the receiver registered in init sets this, and nothing resets it; report reads it
     * without a lock, hence volatile.
     */
    private volatile boolean utInited = false;

    private DeployTraceReporter(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Drains the queue by posting a commit for each log 500 ms later on the calling thread's
     * Looper. The no-argument Handler needs that Looper, and the broadcast receiver supplies it.
     * All logs get the same delay, so they commit in queue order about half a second later rather
     * than spaced apart.
     */
    private void flushPendingLogs() {
        // Returning here also avoids building a Handler when nothing is waiting.
        if (pendingLogs.isEmpty()) {
            return;
        }
        Handler h = new Handler();
        DeployTraceLog polled;
        while ((polled = pendingLogs.poll()) != null) {
            // The anonymous Runnable can only capture an effectively final variable, and polled
            // changes on every loop pass.
            final DeployTraceLog traceLog = polled;
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitLog(traceLog);
                }
            }, 500);
        }
    }

    /**
     * Registers the UT_INITED receiver, but only in the main process; each call adds another
     * receiver. Without any call, utInited stays false and every main-process log stays queued.
     */
    public void init() {
        MethodTracer.onEnter(5, 10, 2, "com.android.jalnelix.lib.dync.monitor.WTReport", "init", "()V",
                this);
        if (!ShareTinkerInternals.isInMainProcess(appContext)) {
            // Exit is recorded on this early return too, so each onEnter has a matching onExit.
            MethodTracer.onExit(10, 2, "com.android.jalnelix.lib.dync.monitor.WTReport", "init", "()V",
                    this);
            return;
        }
        IntentFilter ifilter = new IntentFilter("UT_INITED");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag flips before queued logs are posted, so logs reported afterwards commit
                // directly.
                DeployTraceReporter.this.utInited = true;
                DeployTraceReporter.this.flushPendingLogs();
            }
        }, ifilter);
        MethodTracer.onExit(10, 2, "com.android.jalnelix.lib.dync.monitor.WTReport", "init", "()V",
                this);
    }

    /**
     * Creates the single instance lazily with double-checked locking. Only the call that creates
     * it uses its context; contexts passed to later calls are ignored.
     */
    public static DeployTraceReporter getInstance(Context context) {
        MethodTracer.onEnter(5, 10, 2, "com.android.jalnelix.lib.dync.monitor.WTReport",
                "getInstance", "(Landroid/content/Context;)Lcom/android/jalnelix/lib/dync/monitor/WTReport;");
        if (instance == null) {
            synchronized (instanceLock) {
                try {
                    if (instance == null) {
                        instance = new DeployTraceReporter(context);
                    }
                } catch (Throwable t) {
                    // If construction throws, for example on a null context, the exit is still
                    // recorded before the same throwable is rethrown.
                    MethodTracer.onExit(10, 2, "com.android.jalnelix.lib.dync.monitor.WTReport",
                            "getInstance", "(Landroid/content/Context;)Lcom/android/jalnelix/lib/dync/monitor/WTReport;");
                    throw t;
                }
            }
        }
        // Reads the volatile field once, so the value returned is the one already checked.
        DeployTraceReporter result = instance;
        MethodTracer.onExit(10, 2, "com.android.jalnelix.lib.dync.monitor.WTReport", "getInstance",
                "(Landroid/content/Context;)Lcom/android/jalnelix/lib/dync/monitor/WTReport;");
        return result;
    }

    /**
     * Shows the shape every report method follows: the code goes in as a decimal string under
     * "errorCode", the version goes in arg2, and the event is marked failed.
     */
    public void reportTryApplyFail(int errorCode, String version) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("errorCode", String.valueOf(errorCode));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onTryApplyFail";
        tl.arg2 = version;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportPackageCheckFail(String version, int errorCode) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("errorCode", String.valueOf(errorCode));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadPackageCheckFail";
        tl.arg2 = version;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportLoaded(long cost, String version) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("cost", String.valueOf(cost));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoaded";
        tl.arg2 = version;
        tl.args = args;
        // Only versions of 8 or more characters add a patch version: "a1b2c3d4e5" adds
        // ".a1b2c3d4", while null, empty or 7-character versions skip it. The event is reported
        // either way, and failed stays false.
        if (!TextUtils.isEmpty(version) && version.length() >= 8) {
            WDUT.addPatchVersion("." + version.substring(0, 8));
        }
        report(tl);
    }

    /**
     * There is no arg2 here; both versions go into args, and a null version is kept as a null
     * value.
     */
    public void reportInfoCorrupted(String oldVersion, String newVersion) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("oldVersion", oldVersion);
        args.put("newVersion", newVersion);
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadInfoCorrupted";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportFileNotFound(int code) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("errorCode", String.valueOf(code));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadFileNotFound";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportInterpretFail(int type, Throwable e) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("errorCode", String.valueOf(type));
        // A null throwable stores "OK" as the error; a throwable whose message is null stores
        // null.
        args.put("error", e != null ? e.getMessage() : "OK");
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadInterpretReport";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportFileMd5Mismatch(int fileType) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("errorCode", String.valueOf(fileType));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadFileMisMatch";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * e must be non-null because its message is read directly; cuid goes in arg2.
     */
    public void reportLoadException(Throwable e, int errorCode, String cuid) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("errorCode", String.valueOf(errorCode));
        args.put("error", e.getMessage());
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadException";
        tl.arg2 = cuid;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * As with reportLoadException, e must be non-null.
     */
    public void reportApplyDexOptFail(Throwable e, String cuid) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("error", e.getMessage());
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplyDexOptFail";
        tl.arg2 = cuid;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportApplyInfoCorrupted(String oldVersion, String newVersion) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("oldVersion", oldVersion);
        args.put("newVersion", newVersion);
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplyInfoCorrupted";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * The patch MD5 is stored under the "newVersion" key, with arg2 left null.
     */
    public void reportApplyVersionCheckFail(String patchMD5) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("newVersion", patchMD5);
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplyVersionCheckFail";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    public void reportApplyExtractFail(int fileType, String version) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("errorCode", String.valueOf(fileType));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplyExtractFail";
        tl.arg2 = version;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * failed is the inverse of result: reportApplied(1200, false, v) stores success="false" and
     * cost="1200", and sets failed to true.
     */
    public void reportApplied(long cost, boolean result, String version) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("success", String.valueOf(result));
        args.put("cost", String.valueOf(cost));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplied";
        tl.arg2 = version;
        tl.args = args;
        tl.failed = !result;
        report(tl);
    }

    public void reportApplyPackageCheckFail(int fileType, String version) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("errorCode", String.valueOf(fileType));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplyPackageCheckFail";
        tl.arg2 = version;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * The throwable's message is the only argument; e must be non-null.
     */
    public void reportApplyCrash(Throwable e, String version) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("error", e.getMessage());
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onApplyCrash";
        tl.arg2 = version;
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * No args map is built, so args stays null and failed stays false.
     */
    public void reportRetryPatch(String version) {
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onReportRetryPatch";
        tl.arg2 = version;
        report(tl);
    }

    /**
     * Routes a log by process, checking the patch process first, then the main process; no other
     * process does anything with it.
     */
    public void report(DeployTraceLog log) {
        // In a patch process that is not the main one, the log is serialized to JSON and sent in a
        // broadcast addressed to UTReceiver and limited to this package; nothing is queued or
        // committed here.
        if (!ShareTinkerInternals.isInMainProcess(appContext) && ShareTinkerInternals.isInPatchProcess(appContext)) {
            Intent intent = new Intent(appContext, UTReceiver.class);
            intent.setPackage(appContext.getPackageName());
            String logExtra = JSON.toJSONString(log);
            intent.putExtra(UTReceiver.EXTRA_LOG, logExtra);
            appContext.sendBroadcast(intent);
            return;
        }
        // Any other non-main process drops the log silently.
        if (!ShareTinkerInternals.isInMainProcess(appContext))
            return;
        // Once UT is ready, logs commit straight away on the caller's thread.
        if (utInited)
            commitLog(log);
        else {
            pendingLogs.add(log);
            // Re-checking after the add closes a race. The receiver may set the flag and flush
            // between the first check and the add, which would leave this log queued for good. If
            // the flush already polled the log, remove returns false and the log is not committed
            // twice.
            if (utInited && pendingLogs.remove(log))
                commitLog(log);
        }
    }

    /**
     * e must be non-null because its message is read directly.
     */
    public void reportResetException(int code, Throwable e) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("errorCode", String.valueOf(code));
        args.put("error", e.getMessage());
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onResetException";
        tl.args = args;
        tl.failed = true;
        report(tl);
    }

    /**
     * Copies all four fields and the failed flag into a TraceBuilder and commits it through WDUT.
     * The only callers are report and the flush, and both run in the main process after UT_INITED.
     */
    private void commitLog(DeployTraceLog log) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().
                setEventId(log.eventId).
                setArg1(log.arg1).
                setArg2(log.arg2).
                setArgs(log.args);
        builder.setFailed(log.failed);
        WDUT.commitEvent(builder);
    }

    /**
     * The four values are stored as strings under the keys shown, with the patch MD5 in arg2; the
     * event is not marked failed.
     */
    public void reportPrePatch(String url, long bytes, String patchMd5, boolean fastPatch, boolean isSdcard) {
        HashMap<String, String> args = new HashMap<>(4);
        args.put("fileLength", String.valueOf(bytes));
        args.put("url", url);
        args.put("isZip", String.valueOf(fastPatch));
        args.put("isLegalFile", String.valueOf(isSdcard));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onPrePatch";
        tl.arg2 = patchMd5;
        tl.args = args;
        report(tl);
    }

    /**
     * cuid is stored under the "url" key, and patchCuid goes in arg2.
     */
    public void reportReceivePatchInfo(String cuid, String patchCuid) {
        HashMap<String, String> args = new HashMap<>(1);
        args.put("url", cuid);
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onReceivePatchInfo";
        tl.arg2 = patchCuid;
        tl.args = args;
        report(tl);
    }

    /**
     * This event carries an error code but leaves failed false, like the other events that never
     * set it.
     */
    public void reportLoadUnhandled(long cost, String cuid, int errorCode) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("cost", String.valueOf(cost));
        args.put("errorCode", String.valueOf(errorCode));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onLoadUnhandled";
        tl.arg2 = cuid;
        tl.args = args;
        report(tl);
    }

    /**
     * Both online flags are stored as "true" or "false" strings, and cuid goes in arg2.
     */
    public void reportConflict(String cuid, boolean sOnline, boolean localOnline) {
        HashMap<String, String> args = new HashMap<>(2);
        args.put("sOnline", String.valueOf(sOnline));
        args.put("localOnline", String.valueOf(localOnline));
        DeployTraceLog tl = new DeployTraceLog();
        tl.eventId = traceEventId;
        tl.arg1 = "onConflict";
        tl.arg2 = cuid;
        tl.args = args;
        report(tl);
    }
}
