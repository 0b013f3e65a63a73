/*
 * Builds trace records for patch download, apply and load events and routes them to the WDUT
 * tracker, holding them back until tracking is ready. Each public event method fills a
 * DeployTraceLog with the shared event id, its own name as arg1, the patch token as arg2 where it
 * has one, and a small map of string values, then passes it to commitEvent. commitEvent forwards
 * logs from a patch process by broadcast, drops them in other non-main processes, and in the main
 * process either commits them at once or queues them in cached. init must run in the main process
 * so the UT_INITED local broadcast can set utInit and drain the queue; until then queued logs stay
 * unsent.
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
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WTReport {
    private final Context mContext;

    private static final Object LOCK = new Object();
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built instance to other threads.
     */
    private static volatile WTReport sInstance = null;

    private static final int EVENT_ID = 3312;

    /**
     * Holds logs committed in the main process before utInit is set; a concurrent queue because
     * commitEvent may run on any thread while the receiver drains it.
     */
    private ConcurrentLinkedQueue<DeployTraceLog> cached = new ConcurrentLinkedQueue<>();
    /**
     * Set once by the UT_INITED receiver and never reset; volatile so commitEvent on other threads
     * sees the change.
     */
    private volatile boolean utInit = false;

    private WTReport(Context mContext) {
        // Keeps only the application context, so the singleton never holds on to an activity or
        // service.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * Drains the queue and schedules each log to be committed 500 ms later; with three queued
     * logs, all three run about 500 ms after the broadcast, in queue order.
     */
    private void commitDelayEvents() {
        if (cached.isEmpty()) {
            return;
        }

        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread; LocalBroadcastManager delivers the receiver callback on the main thread.
        Handler handler = new Handler();
        DeployTraceLog polled;
        while ((polled = cached.poll()) != null) {
            final DeployTraceLog delayedLog = polled;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitUTEvent(delayedLog);
                }
            }, 500);
        }
        // Each queued log is removed from the queue as it is posted above, so none is committed
        // twice.
    }

    public void init() {
        // Only the main process listens, which matches commitEvent queuing logs only in the main
        // process.
        if (!ShareTinkerInternals.isInMainProcess(mContext)) {
            return;
        }

        IntentFilter filter = new IntentFilter("UT_INITED");
        // Calling init twice registers two receivers; the second drain then finds the queue empty
        // and does nothing.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // utInit flips before the queue is drained, so commitEvent commits later events
                // directly.
                utInit = true;
                commitDelayEvents();
            }
        }, filter);
    }

    public static WTReport getInstance(Context context) {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads from both creating one. The context from the first call is kept and later
        // arguments are ignored.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new WTReport(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * upload: onTryApplyFail
     */
    public void onTryApplyFail(int errorCode, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("errorCode", String.valueOf(errorCode));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onTryApplyFail";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onLoadPackageCheckFail(String patchToken, int errorCode) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("errorCode", String.valueOf(errorCode));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadPackageCheckFail";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onLoaded(long cost, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("cost", String.valueOf(cost));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoaded";
        log.arg2 = patchToken;
        log.args = args_1;

        // Only tokens of at least 8 characters register a patch version, made of a dot and the
        // first 8 characters; token "abcdef1234" gives ".abcdef12".
        if (!TextUtils.isEmpty(patchToken) && patchToken.length() >= 8) {
            WDUT.addPatchVersion("." + patchToken.substring(0, 8));
        }

        commitEvent(log);
    }

    public void onLoadInfoCorrupted(String oldVer, String newVer) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("oldVersion", oldVer);
        args_1.put("newVersion", newVer);

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadInfoCorrupted";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onLoadFileNotFound(int fileType) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        // The file type is sent under the errorCode key.
        args_1.put("errorCode", String.valueOf(fileType));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadFileNotFound";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onLoadInterpretReport(int errorCode, Throwable throwable) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("errorCode", String.valueOf(errorCode));
        // A null throwable records "OK" as the error text, yet the log is still marked failed.
        args_1.put("error", null != throwable ? throwable.getMessage() : "OK");

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadInterpretReport";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onLoadFileMisMatch(int fileType) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("errorCode", String.valueOf(fileType));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadFileMisMatch";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onLoadException(Throwable e, int errorCode, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("errorCode", String.valueOf(errorCode));
        // e must be non-null here, unlike onLoadInterpretReport, which accepts a null throwable.
        args_1.put("error", e.getMessage());

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadException";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onApplyDexOptFail(Throwable throwable, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("error", throwable.getMessage());

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplyDexOptFail";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onApplyInfoCorrupted(String oldVer, String newVer) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("oldVersion", oldVer);
        args_1.put("newVersion", newVer);

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplyInfoCorrupted";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onApplyVersionCheckFail(String newVer) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("newVersion", newVer);

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplyVersionCheckFail";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onApplyExtractFail(int errorCode, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("errorCode", String.valueOf(errorCode));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplyExtractFail";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onApplied(long timeCost, boolean success, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("success", String.valueOf(success));
        args_1.put("cost", String.valueOf(timeCost));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplied";
        log.arg2 = patchToken;
        log.args = args_1;
        // This is the only event that derives failed from a flag: success false marks it failed,
        // success true leaves it not failed.
        log.failed = !success;
        commitEvent(log);
    }

    public void onApplyPackageCheckFail(int errorCode, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("errorCode", String.valueOf(errorCode));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplyPackageCheckFail";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onApplyCrash(Throwable throwable, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("error", throwable.getMessage());

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onApplyCrash";
        log.arg2 = patchToken;
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    public void onReportRetryPatch(String patchToken) {
        // No args map is set, so the trace carries only the event id, the name and the token.
        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onReportRetryPatch";
        log.arg2 = patchToken;
        commitEvent(log);
    }

    public void commitEvent(DeployTraceLog log) {
        // A process that is a patch process but not the main one serializes the log to JSON and
        // broadcasts it, under the extra "log", to UTReceiver inside this package.
        if (!ShareTinkerInternals.isInMainProcess(mContext) && ShareTinkerInternals.isInPatchProcess(mContext)) {
            Intent intent = new Intent(mContext, UTReceiver.class);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("log", JSON.toJSONString(log));
            mContext.sendBroadcast(intent);
            return;
        }
        // Any other non-main process drops the log.
        if (!ShareTinkerInternals.isInMainProcess(mContext)) {
            return;
        }

        // In the main process, commit directly once tracking is ready, otherwise queue.
        if (utInit) {
            commitUTEvent(log);
        } else {
            cached.add(log);
            // utInit may have flipped after the check above, once the queue was drained.
            if (utInit && cached.remove(log)) {
                commitUTEvent(log);
            }
        }
    }

    public void onResetException(int patchErrorCode, Throwable e) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("errorCode", String.valueOf(patchErrorCode));
        args_1.put("error", e.getMessage());

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onResetException";
        log.args = args_1;
        log.failed = true;
        commitEvent(log);
    }

    private void commitUTEvent(DeployTraceLog log) {
        // Copies the four log fields into a TraceInfo builder and hands it to WDUT; arg2 and args
        // stay null for events that set none.
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(log.eventId)
                .setArg1(log.arg1)
                .setArg2(log.arg2)
                .setArgs(log.args);
        builder.setFailed(log.failed);
        WDUT.commitEvent(builder);
    }

    public void onPrePatch(String sUrl, long size, String patchToken, boolean zip, boolean legalFile) {
        // All four values are sent as strings; size 2048 becomes "2048" and zip true becomes
        // "true".
        HashMap<String, String> args_1 = new HashMap<>(4);
        args_1.put("fileLength", String.valueOf(size));
        args_1.put("url", sUrl);
        args_1.put("isZip", String.valueOf(zip));
        args_1.put("isLegalFile", String.valueOf(legalFile));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onPrePatch";
        log.arg2 = patchToken;
        log.args = args_1;
        commitEvent(log);
    }

    public void onReceivePatchInfo(String url, String patchToken) {
        HashMap<String, String> args_1 = new HashMap<>(1);
        args_1.put("url", url);

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onReceivePatchInfo";
        log.arg2 = patchToken;
        log.args = args_1;
        commitEvent(log);
    }

    public void onLoadUnhandled(long cost, String patchToken, int patchErrorCode) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        args_1.put("cost", String.valueOf(cost));
        args_1.put("errorCode", String.valueOf(patchErrorCode));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onLoadUnhandled";
        log.arg2 = patchToken;
        log.args = args_1;
        commitEvent(log);
    }

    public void onConflict(String patchToken, boolean ht, boolean online) {
        HashMap<String, String> args_1 = new HashMap<>(2);
        // ht is stored under sOnline and online under localOnline.
        args_1.put("sOnline", String.valueOf(ht));
        args_1.put("localOnline", String.valueOf(online));

        DeployTraceLog log = new DeployTraceLog();
        log.eventId = EVENT_ID;
        log.arg1 = "onConflict";
        log.arg2 = patchToken;
        log.args = args_1;
        commitEvent(log);
    }

}
