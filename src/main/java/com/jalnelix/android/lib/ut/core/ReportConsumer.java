/*
 * Runs a singleton background consumer that polls the log queue every 300 ms on its own thread,
 * drains entries in bulk, splits them into batches and queues each batch on an executor for
 * upload. Each upload goes through a per-thread uploader. On success the entries leave the log
 * cache, the task sleeps for the report interval and registered callbacks are posted. On failure
 * it counts errors shared by all uploads, commits trace events, waits and re-uploads up to three
 * times; reaching the configured failure maximum sets the suspended flag, clears the queue and
 * stops both the loop and later upload tasks.
 */
package com.jalnelix.android.lib.ut.core;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;
import com.jalnelix.android.lib.ut.util.NetworkUtils;
import com.jalnelix.android.lib.ut.util.UTLogger;

import framework.report.ReportCache;
import framework.report.ReportConfig;
import framework.store.LogCache;
import framework.upload.HttpClientUploader;
import framework.upload.Uploader;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportConsumer {
    /**
     * Set only in onError when failures reach the configured maximum; the poll loop then exits and
     * pending upload tasks return without sending.
     */
    private AtomicBoolean suspended = new AtomicBoolean(false);
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ReportConsumer instance;
    /**
     * Each thread that uploads lazily gets its own HttpClientUploader on its first get(), and
     * reuses it for later batches run on that thread.
     */
    private static final ThreadLocal<Uploader<List<LogEntry>>> senderLocal = new ThreadLocal<Uploader<List<LogEntry>>>() {
        @Override
        protected Uploader<List<LogEntry>> initialValue() {
            return createUploader();
        }

        protected Uploader<List<LogEntry>> createUploader() {
            return new HttpClientUploader();
        }
    };
    /**
     * Static and shared by every upload; any success resets it to zero, so it counts consecutive
     * failures across all threads.
     */
    private static final AtomicInteger failureCount = new AtomicInteger(0);
    /**
     * Per-thread retry attempts, starting at 0; onError reads and updates the copy belonging to
     * whichever thread runs the callback.
     */
    private static final ThreadLocal<Integer> retryCount = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return createDefault();
        }

        protected Integer createDefault() {
            return 0;
        }
    };

    private ReportConsumer() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * threads from both constructing one.
     */
    public static ReportConsumer getInstance() {
        if (instance == null) {
            synchronized (ReportConsumer.class) {
                if (instance == null) {
                    instance = new ReportConsumer();
                }
            }
        }
        return instance;
    }

    public boolean isSuspended() {
        return suspended.get();
    }

    /**
     * The poll loop resets this to false before scheduling the delayed clear, so each request it
     * sees schedules one clear.
     */
    private AtomicBoolean flushRequested = new AtomicBoolean(false);

    public void setFlushRequested(boolean value) {
        flushRequested.set(value);
    }

    /**
     * Each call starts a new thread, which runs until it sees suspended set; an exception in one
     * pass is printed and the loop goes on.
     */
    public void startConsumer() {
        Thread consumerThread = ShadowThread.setThreadName(ShadowThread.newThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // 简单控制发送速率
                        Thread.sleep(300);

                        // Suspension ends the thread for good, while disabled reporting or no
                        // network only skips this pass and keeps polling.
                        if (suspended.get()) {
                            break;
                        }
                        if (!WDUT.isReportEnabled()) {
                            continue;
                        }
                        if (!isNetworkAvailable()) {
                            continue;
                        }

                        if (flushRequested.get()) {
                            flushRequested.set(false);
                            // 5秒后清空队列和日志缓存
                            final Timer timer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.lib.ut.core.UTReportQueueConsumer$3");
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    LogQueue.getInstance().clearQueue();
                                    ReportCache.clear();
                                    timer.cancel();
                                }
                            };
                            timer.schedule(task, 5000);
                        }

                        // The head is only peeked, not removed; its priority decides whether
                        // anything is drained in this pass.
                        LogEntry headEntry = LogQueue.getInstance().peekHead();
                        if (headEntry == null) {
                            continue;
                        }

                        // The drain limit is the batch size times the max batch count, e.g. a
                        // batch size of 50 and a count of 4 drain at most 200 entries.
                        final int batchSize = ReportConfig.getBatchSize(ConfigManager.getInstance().getConfig().data);
                        final int diskCountFactor = ReportRuntime.getMaxBatchCount();
                        List<LogEntry> logEntries = null;
                        // A head priority of 10 or less sends at once, even with few entries;
                        // otherwise the loop waits for at least batchSize entries, e.g. 30 queued
                        // with batchSize 50 drains nothing.
                        if (headEntry.priority <= 10) {
                            logEntries = LogQueue.getInstance().drain(diskCountFactor * batchSize);
                        } else if (LogQueue.getInstance().queueSize() >= batchSize) {
                            logEntries = LogQueue.getInstance().drain(diskCountFactor * batchSize);
                        }

                        if (logEntries == null || logEntries.isEmpty()) {
                            continue;
                        }

                        List<List<LogEntry>> batches = LogBatcher.splitIntoBatches(logEntries);
                        if (batches == null || batches.isEmpty()) {
                            continue;
                        }

                        for (int i = 0; i < batches.size(); i++) {
                            final List<LogEntry> batch = batches.get(i);
                            if (batch == null || batch.isEmpty()) {
                                continue;
                            }

                            sendBatch(batch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "\u200bcom.jalnelix.android.lib.ut.core.UTReportQueueConsumer"),
                "\u200bcom.jalnelix.android.lib.ut.core.UTReportQueueConsumer");
        consumerThread.start();
    }

    private boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(WDUT.getApplication());
    }

    private void sendBatch(final List<LogEntry> batch) {
        // The task's priority comes from the batch's first entry, which exists because the loop
        // skips empty batches.
        ReportRuntime.getExecutor().execute(new PriorityTask(batch.get(0).priority) {
            @Override
            public void run() {
                // The checks are repeated because the task may run long after it was queued.
                if (!WDUT.isReportEnabled()) {
                    return;
                }
                if (!isNetworkAvailable()) {
                    return;
                }
                if (suspended.get()) {
                    return;
                }
                senderLocal.get().upload(batch, new Uploader.Callback<List<LogEntry>>() {
                    @Override
                    public void onSuccess(List<LogEntry> logEntries) {
                        if (logEntries == null || logEntries.isEmpty()) {
                            return;
                        }

                        if (WDUT.isDebug()) {
                            for (LogEntry item : logEntries) {
                                UTLogger.log("UT-ReportSuccess => [eventId:" + item.eventId + " , log:" + item.log + "]");
                            }
                        }

                        // A success clears both the shared failure streak and this thread's retry
                        // count.
                        failureCount.set(0);
                        retryCount.set(0);

                        // Entries leave LogCache only after a successful upload; a failed batch
                        // stays there.
                        LogCache.getInstance().remove(logEntries);

                        // 发送间隔
                        try {
                            // This sleep runs on the thread that called onSuccess, spacing out the
                            // next work done there.
                            int duration = ReportConfig.getReportInterval(ConfigManager.getInstance().getConfig().data);
                            Thread.sleep(duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final List<WDUT.EventReportCallback> callbacks = WDUT.getEventReportCallbacks();
                        if (callbacks != null && !callbacks.isEmpty()) {
                            for (final WDUT.EventReportCallback callback : callbacks) {
                                if (callback == null || logEntries == null) {
                                    continue;
                                }
                                // Each callback is handed to ReportRuntime.post rather than
                                // invoked inline on this thread.
                                ReportRuntime.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onReport(logEntries);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(List<LogEntry> logEntries, Throwable throwable) {
                        UTLogger.log("UT-ReportFailed => [error:" + (throwable != null ? throwable.getMessage() : "") + "]");
                        if (logEntries == null || logEntries.isEmpty()) {
                            return;
                        }

                        // The count rises before the threshold check, so with a maximum of 5 the
                        // fifth consecutive failure suspends reporting.
                        failureCount.incrementAndGet();
                        String errorMessage = throwable != null ? throwable.getMessage() : "";
                        if (failureCount.get() >= ReportConfig.getMaxFailureCount(ConfigManager.getInstance().getConfig().data)) {
                            suspended.set(true);
                            // On suspension the queue is cleared and event 6003 is committed;
                            // event 6002 below is committed on every failure with entries.
                            LogQueue.getInstance().clearQueue();
                            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                    .setEventId(6003)
                                    .setArg2(errorMessage));
                        }

                        HashMap<String, String> argsMap = new HashMap<>();
                        argsMap.put("x-origin", "WindTrack");
                        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                .setEventId(6002)
                                .setArg2(errorMessage)
                                .setArgs(argsMap));

                        try {
                            // A positive configured interval is used as is; otherwise the wait is
                            // a random 0.1 to 2.0 s plus 200 ms per failure, e.g. nextFloat 0.5
                            // gives 1050 ms, plus 600 for 3 failures, which is 1650 ms.
                            int minDuration = ReportConfig.getRetryInterval(ConfigManager.getInstance().getConfig().data);
                            if (minDuration <= 0) {
                                Random rnd = new Random();
                                float duration = (rnd.nextFloat() * 1.9f + 0.1f);
                                minDuration = (int) (duration * 1000) + failureCount.get() * 200;
                            }
                            Thread.sleep(minDuration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A retry reuses this callback, so a failed retry comes back into onError;
                        // after three retries, or once suspended, the counter resets and this path
                        // stops resending.
                        if (retryCount.get() < 3 && !suspended.get()) {
                            retryCount.set(retryCount.get() + 1);
                            senderLocal.get().upload(logEntries, this);
                        } else {
                            retryCount.set(0);
                        }
                    }
                });
            }
        });
    }
}
