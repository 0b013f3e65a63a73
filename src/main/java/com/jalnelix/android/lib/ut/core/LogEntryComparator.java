package com.jalnelix.android.lib.ut.core;

import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.util.Comparator;

/**
 * Orders queued logs by priority, the highest first.
 */
public final class LogEntryComparator implements Comparator<LogEntry> {
    private static final LogEntryComparator INSTANCE = new LogEntryComparator();

    private LogEntryComparator() {
    }

    public static LogEntryComparator get() {
        return INSTANCE;
    }

    @Override
    public int compare(LogEntry a, LogEntry b) {
        return Integer.compare(b.priority, a.priority);
    }
}
