/*
 * Holds log entries in memory between dispatch and upload. LogDispatcher enqueues each committed
 * entry, and ReportUploader's consumer thread peeks at the head and drains batches from it. The
 * queue is static and ordered by LogEntryComparator. Its size is capped by isQueueFull rather than
 * by the queue itself, and a full queue records event 6005 and requests a flush instead of storing
 * the entry.
 */
package com.jalnelix.android.lib.ut.core;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import melrelor.logstore.LogDatabase;
import melrelor.config3.TrackConfig;

/**
 * 内存日志队列
 * 使用带优先级的 BlockingQueue
 */
public class LogQueue {
    private static volatile LogQueue instance;
    // 优先级队列：按比较器排序
    private static final BlockingQueue<LogEntry> queue = new PriorityBlockingQueue<LogEntry>(11, LogEntryComparator.get());

    private LogQueue() {
    }

    public static LogQueue getInstance() {
        if (instance == null) {
            synchronized (LogQueue.class) {
                if (instance == null) {
                    instance = new LogQueue();
                }
            }
        }
        return instance;
    }

    /**
     * 入队
     */
    public void enqueue(LogEntry entry) {
        // Entries are dropped without error in three cases, checked in this order: a null entry,
        // uploads stopped after repeated failures, and a full queue.
        if (entry == null) {
            return;
        }

        // 如果队列已经停止（达到连续失败次数），直接返回
        if (ReportUploader.getInstance().isStopped()) {
            return;
        }

        // 检查队列是否已满
        if (isQueueFull()) {
            // 队列已满，发送 6005 事件
            if (WDUT.isReportEnabled() && NetworkUtil.isConnected(WDUT.getApplication())) {
                // The 6005 event is written straight to LogDatabase with no callback, bypassing
                // this queue, and only when reporting is on and the network is connected. The
                // incoming entry is not stored either way.
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("x-origin", "WindTrack");
                UTEventInfo eventInfo = new UTEventInfo.Builder()
                    .setEventId(6005)
                    .setArgs(args)
                    .build();
                String log = WDUT.formatEvent(eventInfo);

                // 插入 6005 事件到数据库
                LogEntry dbUT = new LogEntry();
                dbUT.eventId = 6005;
                dbUT.log = log;
                LogDatabase.getInstance().commit(dbUT, null);

                // Sets ReportUploader's flush flag. Its consumer loop then schedules a task that
                // clears this queue after 5 seconds and flushes the stored logs.
                ReportUploader.getInstance().requestFlush(true);
            }
            return;
        }

        try {
            // PriorityBlockingQueue is unbounded, so put never waits for space.
            queue.put(entry);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查队列是否已满
     */
    private boolean isQueueFull() {
        int queueSize = queue.size();
        // Compares the current size against TrackConfig.timeoutMillis; at or above that value,
        // enqueue refuses new entries.
        return queueSize >= TrackConfig.timeoutMillis;
    }

    /**
     * 出队（阻塞）
     */
    public LogEntry take() {
        try {
            // Blocks until an entry is available. An interrupt is swallowed and null is returned,
            // so callers must handle null.
            return queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清空队列
     */
    public void clearQueue() {
        queue.clear();
    }

    /**
     * 预览下一个元素（不移除）
     */
    public LogEntry peekNext() {
        return queue.peek();
    }

    /**
     * 获取队列大小
     */
    public int size() {
        return queue.size();
    }

    /**
     * 批量取出指定数量的日志
     * @param batchSize 设置需要取出的数量
     * @return 返回批量的日志集合
     */
    public List<LogEntry> drainBatch(int batchSize) {
        List<LogEntry> batch = new ArrayList<LogEntry>();
        if (batchSize <= 0) {
            return batch;
        }
        // Moves up to batchSize entries in queue order in one call. It returns fewer if the queue
        // holds fewer, and an empty list, never null, for a non-positive size.
        queue.drainTo(batch, batchSize);
        return batch;
    }
}
