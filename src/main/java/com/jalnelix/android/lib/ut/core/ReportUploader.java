/*
 * Moves queued log entries to the network. start() runs a consumer thread that polls LogQueue
 * every 300 ms, drains entries, splits them with LogBatcher, and passes each batch to upload(),
 * which sends it on the report pool. A success resets the shared failure count and saves the batch
 * through LogRouter. A failure raises the count, commits tracking events, backs off and resends.
 * Reaching the configured failure limit sets stopped, which ends the loop and makes LogQueue drop
 * new entries.
 */
package com.jalnelix.android.lib.ut.core;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.UTConfigManager;
import com.jalnelix.android.lib.ut.util.Logger2;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.tracking2.UtConfigs;
import melrelor.tracking2.UtLogFlusher;
import melrelor.logstore.LogRouter;
import melrelor.logupload.HttpClientUploader;
import melrelor.logupload.Uploader;

/**
 * 日志上报消费者
 * 从队列中取出日志并上报
 */
public class ReportUploader {
    private static volatile ReportUploader instance;
    /**
     * Nothing in this class sets stopped back to false. Once it is set, the consumer thread exits
     * and queued upload tasks return early. The static failureCount below counts consecutive
     * failed batches across all report threads.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set by LogQueue through requestFlush(true) when the queue is full. The consumer loop reads
     * and clears it, so several requests between two passes produce a single flush.
     */
    private AtomicBoolean flushRequested = new AtomicBoolean(false);
    // 连续失败计数（静态，全局共享）
    private static final AtomicInteger failureCount = new AtomicInteger(0);
    // 每个线程的上报器
    private static final ThreadLocal<Uploader<List<LogEntry>>> reporterHolder = new ThreadLocal<Uploader<List<LogEntry>>>() {
        // Each report thread lazily creates its own HttpClientUploader on its first get(), so
        // uploaders are not shared between threads.
        @Override
        protected Uploader<List<LogEntry>> initialValue() {
            return new HttpClientUploader();
        }
    };
    // 重试次数计数器
    private static final ThreadLocal<Integer> retryCount = new ThreadLocal<Integer>() {
        // The retry count is per thread: it is read and updated in onFailure on whichever thread
        // runs that callback.
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    private ReportUploader() {
    }

    public static ReportUploader getInstance() {
        if (instance == null) {
            synchronized (ReportUploader.class) {
                if (instance == null) {
                    instance = new ReportUploader();
                }
            }
        }
        return instance;
    }

    public boolean isStopped() {
        return stopped.get();
    }

    public void requestFlush(boolean requested) {
        flushRequested.set(requested);
    }

    /**
     * 启动上报消费者线程
     * 负责从队列获取日志并上报
     */
    public void start() {
        // Must be called to begin uploading. Each call starts another consumer thread that polls
        // the same queue and flags.
        Thread reportThread = ShadowThread.newThread(
            new Runnable() {
                @Override
                public void run() {
                    // 循环消费队列中的消息并上传
                    while (true) {
                        try {
                            // 每轮循环休眠300ms
                            Thread.sleep(300L);

                            // 检查停止标志
                            if (stopped.get()) {
                                // Stopping is checked only after the sleep, so the thread can take
                                // up to 300 ms to notice it.
                                break;
                            }

                            // 检查上报开关
                            if (!WDUT.isReportEnabled()) {
                                // A disabled report switch or a missing network only skips this
                                // pass. Entries stay in the queue and the loop tries again after
                                // the next sleep.
                                continue;
                            }

                            // 检查网络状态
                            if (!isNetworkAvailable()) {
                                continue;
                            }

                            // 检查是否需要发送持久化日志
                            boolean shouldFlush = flushRequested.get();
                            if (shouldFlush) {
                                // The flag is cleared before scheduling so that the next pass does
                                // not schedule a second timer for the same request.
                                flushRequested.set(false);
                                // 延迟5秒清空队列并发送持久化日志
                                final Timer flushTimer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.lib.ut.core.UTReportQueueConsumer$3");
                                flushTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            LogQueue.getInstance().clearQueue();
                                            UtLogFlusher.flushLogs();
                                        } finally {
                                            flushTimer.cancel();
                                        }
                                    }
                                }, 5000L);
                            }

                            // 查看队列中的下一个元素
                            LogEntry logEntry = LogQueue.getInstance().peekNext();
                            // Peeking leaves the entry in place. It only decides whether to drain;
                            // the drain itself happens below.
                            if (logEntry == null) {
                                continue;
                            }

                            // 获取批量大小
                            int batchCount = UtConfigs.getBatchReportCount(UTConfigManager.getInstance().getConfig().config);
                            // 获取当前上报线程数
                            int reportThreadCount = UTThreadPools.getReportCorePoolSize();

                            List<LogEntry> logList = null;
                            // Entries with priority 10 or less are drained at once, while others
                            // wait until the queue holds at least one full batch. With a batch
                            // count of 10 and 3 report threads, the drain is 3 * 10 = 30 entries,
                            // one batch per report thread.
                            if (logEntry.priority <= 10) {
                                // 高优先级：拿走 reportThreadCount * batchCount 个元素
                                int drainCount = reportThreadCount * batchCount;
                                logList = LogQueue.getInstance().drainBatch(drainCount);

                            } else if (LogQueue.getInstance().size() >= batchCount) {
                                // 低优先级：队列数量达到批量大小时才取出
                                logList = LogQueue.getInstance().drainBatch(reportThreadCount * batchCount);
                            }

                            // 批量处理
                            if (logList != null && !logList.isEmpty()) {
                                // Splitting again by batch size gives one list per batch: 30
                                // drained entries with a batch size of 10 become three lists of
                                // 10, and 23 become 10, 10 and 3.
                                List<List<LogEntry>> batches = LogBatcher.splitIntoBatches(logList);

                                if (batches != null && !batches.isEmpty()) {
                                    for (int i = 0; i < batches.size(); i++) {
                                        List<LogEntry> batch = batches.get(i);
                                        if (batch != null && !batch.isEmpty()) {
                                            upload(batch);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception in a pass is printed and the loop carries on, so a
                            // single bad pass does not end the consumer thread.
                            e.printStackTrace();
                        }
                    }
                }
            },
            "\u200bcom.jalnelix.android.lib.ut.core.UTReportQueueConsumer");
        ShadowThread.setThreadName(reportThread, "\u200bcom.jalnelix.android.lib.ut.core.UTReportQueueConsumer").start();
    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetworkAvailable() {
        return NetworkUtil.isConnected(WDUT.getApplication());
    }

    /**
     * 上传日志
     */
    private void upload(final List<LogEntry> list) {
        // Each batch becomes one task on the report pool, and upload() returns at once. The list
        // is sent later, possibly several times on retry, so callers should not change it
        // afterwards.
        ThreadPoolExecutor reportExecutor = UTThreadPools.getReportExecutor();

        // 提交优先级Runnable，优先级取第一个元素的priority
        PriorityRunnable runnable = new PriorityRunnable(list.get(0).priority) {
            // The task's priority is taken from the first entry of the batch and orders it among
            // other tasks waiting in the report pool's PriorityBlockingQueue.
            @Override
            public void run() {
                // The switch, network and stop checks are repeated here because the task may start
                // long after it was queued.
                if (!WDUT.isReportEnabled()) {
                    return;
                }
                if (!isNetworkAvailable()) {
                    return;
                }
                if (stopped.get()) {
                    return;
                }

                Uploader<List<LogEntry>> reporter = reporterHolder.get();
                // This callback object is passed again on each retry, so onFailure can run several
                // times for one batch.
                reporter.upload(list, new Uploader.Callback2<List<LogEntry>>() {
                    @Override
                    public void onSuccess(List<LogEntry> logList) {
                        // A null or empty result is ignored: the counters are not reset and no
                        // listeners are called.
                        if (logList == null || logList.isEmpty()) {
                            return;
                        }

                        // 记录上报成功日志
                        if (WDUT.isDebug()) {
                            for (LogEntry entry : logList) {
                                Logger2.log("UT-ReportSuccess => [eventId:" + entry.eventId + " , log:" + entry.log + "]");
                            }
                        }

                        // 成功后重置失败计数
                        failureCount.set(0);
                        // 重置重试次数
                        retryCount.set(0);

                        // A non-empty success has just reset failureCount for all threads and the
                        // retry count for this thread. The sent entries are then handed to
                        // LogRouter.saveAll.
                        LogRouter.getInstance().saveAll(logList);

                        // 等待批量上报间隔时间再进行其他的上报
                        try {
                            // Sleeping holds this report thread for the configured interval, so
                            // each thread starts its next batch only after the interval has
                            // passed.
                            Thread.sleep(UtConfigs.getReportInterval(UTConfigManager.getInstance().getConfig().config));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 通知上报成功的监听器
                        List<WDUT.EventReportCallback> callbacks = WDUT.getEventReportCallbacks();
                        if (callbacks != null && !callbacks.isEmpty()) {
                            for (final WDUT.EventReportCallback callback : callbacks) {
                                if (callback != null && logList != null) {
                                    // Each listener is called on the main thread through
                                    // runOnMainThread with the same list, and the upload thread
                                    // does not wait for them.
                                    UTThreadPools.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 回调给外部
                                            callback.onReport(logList);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<LogEntry> logList, Throwable error) {
                        // The error is logged even for an empty list, but only a non-empty list
                        // counts as a failure.
                        Logger2.log("UT-ReportFailed => [error:" + (error != null ? error.getMessage() : "") + "]");

                        if (logList == null || logList.isEmpty()) {
                            return;
                        }

                        // 增加连续失败计数
                        failureCount.incrementAndGet();

                        String errorMsg = error != null ? error.getMessage() : "";

                        // 连续失败达到最大次数，停止上报并清空队列
                        int maxFailedCount = UtConfigs.getContinueReportFailedCount(UTConfigManager.getInstance().getConfig().config);
                        // With a configured limit of 5, the fifth consecutive failed batch across
                        // all threads sets stopped, empties LogQueue and commits event 6003 with
                        // the error message. A success in between resets the count to 0.
                        if (failureCount.get() >= maxFailedCount) {
                            stopped.set(true);
                            LogQueue.getInstance().clearQueue();

                            // 发送异常停止事件 6003
                            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                .setEventId(6003)
                                .setArg2(errorMsg));
                        }

                        // 发送上报失败事件 6002
                        HashMap<String, String> args = new HashMap<String, String>();
                        // Event 6002 is committed for every failed non-empty batch, including the
                        // one that triggers the stop.
                        args.put("x-origin", "WindTrack");
                        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                            .setEventId(6002)
                            .setArg2(errorMsg)
                            .setArgs(args));

                        // 上报失败，进行重试
                        try {
                            // 失败后休眠时间 优先从配置获取，默认是0.1-2之间的随机数 * 1000 的毫秒数，大概100-2000ms左右
                            int failedInterval = UtConfigs.getPauseDurationOfFailed(UTConfigManager.getInstance().getConfig().config);
                            int sleepTime;
                            // A positive configured pause is used as is. Otherwise, a nextFloat of
                            // 0.5 gives 0.5 * 1.9 + 0.1 = 1.05, a base of 1050 ms, and with 2
                            // consecutive failures a sleep of 1050 + 2 * 200 = 1450 ms.
                            if (failedInterval > 0) {
                                sleepTime = failedInterval;
                            } else {
                                Random random = new Random();
                                float randomSleep = random.nextFloat() * 1.9f + 0.1f;
                                int base = (int) ((float) 1000 * randomSleep);
                                // 加上连续失败次数 * 200ms
                                sleepTime = base + failureCount.get() * 200;
                            }
                            // The sleep blocks the thread that delivered the failure callback
                            // before any retry starts.
                            Thread.sleep(sleepTime);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        // 获取当前重试次数
                        int currentRetryCount = retryCount.get();
                        // 重试三次后就不重试了
                        if (currentRetryCount < 3 && !stopped.get()) {
                            // While below three retries and not stopped, the counter rises and the
                            // same list is resent with this same callback. A batch is therefore
                            // tried at most four times while the counter stays on one thread.
                            retryCount.set(currentRetryCount + 1);
                            reporterHolder.get().upload(logList, this);
                        } else {
                            // Resetting lets the next batch on this thread start again with three
                            // retries. This batch is not sent again from here.
                            retryCount.set(0);
                        }
                    }
                });
            }
        };

        // The pool's queue is unbounded, so execute does not reject a task for lack of space;
        // tasks wait until one of the three report threads is free.
        reportExecutor.execute(runnable);
    }
}
