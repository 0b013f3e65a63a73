/*
 * Turns an event id and log text into a LogEntry and routes it. Each accepted entry is shown in
 * the debug float window, committed through LogRouter, and placed in LogQueue for upload from the
 * commit callback. All methods lock the same instance monitor, so dispatches run one at a time.
 */
package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.util.FloatWindowDebug;

import melrelor.logstore.LogRouter;
import melrelor.logstore.LogStore;

/**
 * 日志分发器
 * 负责将日志条目提交到路由器进行持久化和发送队列入队
 */
public class LogDispatcher {
    private static volatile LogDispatcher instance;

    private LogDispatcher() {
    }

    public static LogDispatcher getInstance() {
        if (instance == null) {
            synchronized (LogDispatcher.class) {
                if (instance == null) {
                    instance = new LogDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 分发日志条目
     * @param entry 日志条目
     */
    public synchronized void dispatch(final LogEntry entry) {
        // When the library is disabled, entries are dropped before any validation and never reach
        // the debug window.
        if (!WDUT.isEnabled()) {
            return;
        }

        // An entry needs a non-empty log and a positive event id; anything else is dropped
        // silently, so eventId 0 never reaches the router.
        if (entry != null && !TextUtils.isEmpty(entry.log) && entry.eventId > 0) {
            FloatWindowDebug.getInstance().sendMessage(entry.log, entry.eventId);

            LogRouter router = LogRouter.getInstance();
            router.commit(entry, new LogStore.CommitCallback() {
                @Override
                public void onCommitted(boolean committed, LogEntry entry) {
                    // Entries reach LogQueue only through this callback, so upload depends on
                    // LogRouter invoking it.
                    LogQueue.getInstance().enqueue(entry);
                }
            });
        }
    }

    /**
     * 简化的日志记录方法
     */
    public synchronized void logEvent(int eventId, String logContent) {
        if (TextUtils.isEmpty(logContent)) {
            return;
        }

        // Priority is left at LogEntry's default here; logEventWithPriority sets it explicitly.
        // The call to dispatch re-enters the monitor this method already holds, which Java allows.
        LogEntry entry = new LogEntry();
        entry.eventId = eventId;
        entry.log = logContent;
        dispatch(entry);
    }

    /**
     * 带优先级的日志记录方法
     */
    public synchronized void logEventWithPriority(int eventId, String logContent, int priority) {
        if (TextUtils.isEmpty(logContent)) {
            return;
        }

        LogEntry entry = new LogEntry();
        entry.eventId = eventId;
        entry.log = logContent;
        entry.priority = priority;
        dispatch(entry);
    }
}
