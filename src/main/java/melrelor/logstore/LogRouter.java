/*
 * Routes log entries to one of two stores, a memory-mapped file store or a SQLite store, and tells
 * registered listeners about each commit. Each call picks the route afresh: the mapped store is
 * used only when the configured memory type is MMAP and that store reports ready, and the database
 * otherwise. Failed writes to the mapped store fall back to the database. In mapped mode fetch
 * returns entries from both stores, so saveAll sends each entry back to the store it came from.
 */
package melrelor.logstore;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.LogQueue;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.ut.core.UTThreadPools;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.lib.ut.core.manager.UTConfigManager;
import com.jalnelix.android.lib.ut.util.Logger2;

import melrelor.tracking2.UtConfigs;
import melrelor.tracking2.UtLogFlusher;
import melrelor.tracking2.UtPageTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogRouter implements LogStore<LogEntry> {

    /**
     * 监听器列表
     */
    private List<WDUT.CommitEventCallback> callbacks = new CopyOnWriteArrayList<>();

    private volatile static LogRouter INSTANCE;

    private LogRouter() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static LogRouter getInstance() {
        if (INSTANCE == null) {
            synchronized (LogRouter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogRouter();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * 初始化
     */
    public void init() {
        // Startup order: set up the mapping, call drainPending and trimOldRecords, flush, and only
        // then register the app-state hooks.
        MmapLogStore.getInstance().initMmap();
        MmapLogStore.getInstance().drainPending();
        LogDatabase.getInstance().trimOldRecords();
        UtLogFlusher.flushLogs();
        AppStatusManager.getInstance().addAppStatusCallback(new AppStatusManager.AppStatusCallback() {
            @Override
            public void onForeground() {

            }

            @Override
            public void onBackground() {
                // Clears the queue and flushes only when the report pool's idle count equals its
                // core pool size.
                if (UTThreadPools.getReportIdleCount() == UTThreadPools.getReportCorePoolSize()) {
                    LogQueue.getInstance().clearQueue();
                    UtLogFlusher.flushLogs();
                }
            }

            @Override
            public void onApplicationForeground() {
                UtPageTracker.commitOriginEvent();
            }

            @Override
            public void onApplicationBackground() {
                UtPageTracker.commitDepthEvent();
            }
        });
    }

    /**
     * 注册监听的回调引用
     *
     * @param callback 回调类
     */
    public void registerCallback(WDUT.CommitEventCallback callback) {
        // Null callbacks are ignored. The copy-on-write list lets commit iterate while others
        // register, and a callback added twice is notified twice.
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
    }


    @Override
    public void commit(final LogEntry entry, final CommitCallback callback) {
        // entry must not be null, because its fields are read here before any check.
        Logger2.log("UT-Commit => [eventId:" + entry.eventId + " , log:" + entry.log + "]");
        for (final WDUT.CommitEventCallback listener : callbacks) {
            if (listener == null) {
                continue;
            }
            // Listeners are notified before the entry is stored, each through a separate
            // runOnMainThread task; null items in the list are skipped.
            UTThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCommit(entry);
                }
            });
        }
        if (UtConfigs.getMemoryType(UTConfigManager.getInstance().getConfig().config) == MemoryType.MMAP
                && MmapLogStore.getInstance().isMmapReady()) {
            MmapLogStore.getInstance().insert(entry, new CommitCallback() {
                @Override
                public void onCommitted(boolean success, LogEntry e) {
                    // A failed mapped write hands the same entry and the caller's callback to the
                    // database, so the caller gets one result from whichever store accepted it.
                    if (!success) {
                        LogDatabase.getInstance().insert(entry, callback);
                    } else {
                        // callback may be null; the database path receives it as given.
                        if (callback != null) {
                            callback.onCommitted(true, entry);
                        }
                    }
                }
            });
        } else {
            LogDatabase.getInstance().insert(entry, callback);
        }


    }

    @Override
    public boolean save(LogEntry entry) {
        if (UtConfigs.getMemoryType(UTConfigManager.getInstance().getConfig().config) == MemoryType.MMAP
                && MmapLogStore.getInstance().isMmapReady()) {
            // save removes the entry from the active store and returns that store's delete result.
            return MmapLogStore.getInstance().delete(entry);
        } else {
            return LogDatabase.getInstance().delete(entry);
        }
    }

    @Override
    public boolean saveAll(List<LogEntry> entries) {
        if (UtConfigs.getMemoryType(UTConfigManager.getInstance().getConfig().config) == MemoryType.MMAP
                && MmapLogStore.getInstance().isMmapReady()) {
            // A null or empty list returns false here; otherwise the result is true whatever the
            // individual deletes return.
            if (entries == null || entries.isEmpty()) {
                return false;
            }
            for (LogEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                // Mapped-mode fetch adds database rows flagged fromDatabase, so those are deleted
                // from the database rather than from the mapped file.
                if (entry.fromDatabase) {
                    LogDatabase.getInstance().delete(entry);
                    continue;
                }
                MmapLogStore.getInstance().delete(entry);
            }
            return true;
        } else {
            return LogDatabase.getInstance().saveAll(entries);
        }
    }

    @Override
    public boolean isEmpty() {
        if (UtConfigs.getMemoryType(UTConfigManager.getInstance().getConfig().config) == MemoryType.MMAP
                && MmapLogStore.getInstance().isMmapReady()) {
            return MmapLogStore.getInstance().isEmpty();
        } else {
            return LogDatabase.getInstance().isEmpty();
        }
    }

    @Override
    public List<LogEntry> getAll() {
        if (UtConfigs.getMemoryType(UTConfigManager.getInstance().getConfig().config) == MemoryType.MMAP
                && MmapLogStore.getInstance().isMmapReady()) {
            return MmapLogStore.getInstance().getAll();
        } else {
            return LogDatabase.getInstance().getAll();
        }
    }

    @Override
    public synchronized List<LogEntry> fetch(int max) {
        // A zero or negative max means the default batch of 300.
        if (max <= 0) {
            max = 300;
        }
        if (UtConfigs.getMemoryType(UTConfigManager.getInstance().getConfig().config) == MemoryType.MMAP
                && MmapLogStore.getInstance().isMmapReady()) {
            File logFile = MmapLogBuffer.getInstance().getLogFile();
            // Once the mapped file has reached MAX_FILE_SIZE (10 MiB, the expansion limit), the
            // batch becomes 1000, replacing whatever max was passed.
            if (logFile != null && logFile.exists() && logFile.length() >= MmapLogBuffer.MAX_FILE_SIZE) {
                max = 1000;
            }
            List<LogEntry> entries = MmapLogStore.getInstance().fetch(max);
            if (entries == null) {
                entries = new ArrayList<>();
            }
            int remain = max - entries.size();
            Map<String, Object> args = new HashMap<>();
            args.put("x-origin", "WindTrack");
            // Reports how many entries came from the mapped store, as event 6006.
            WDUT.trackEvent(new UTEventInfo.Builder()
                    .setEventId(6006)
                    .setArg1("mmap")
                    .setArg2(String.valueOf(entries.size())).setArgs(args).build());
            // The database share is never below 200, so results can exceed max. With max 300 and
            // 250 mapped entries, remain is 50 and is raised to 200, giving up to 450 entries.
            if (remain <= 200) {
                remain = 200;
            }
            entries.addAll(LogDatabase.getInstance().fetch(remain));
            return entries;
        } else {
            // Database-only mode passes max straight through.
            return LogDatabase.getInstance().fetch(max);
        }
    }
}
