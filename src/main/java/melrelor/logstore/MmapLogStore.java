/*
 * Stores log entries as encrypted chunks in the MmapLogBuffer file, with LogChunk building and
 * reading each chunk. commit encrypts on the caller's thread and hands the chunk write to the mmap
 * write executor, where save, isEmpty and drainPending also make their buffer changes; getAll and
 * fetch read on the caller's thread. Writes fail until initMmap has opened the buffer and set the
 * shared ready flag, which a failed expansion clears again. Entries too large for a chunk become
 * an error report committed to LogDatabase.
 */
package melrelor.logstore;

import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.Encryptor;
import com.jalnelix.android.lib.ut.core.LogQueue;
import com.jalnelix.android.lib.ut.core.PriorityRunnable;
import com.jalnelix.android.lib.ut.core.UTThreadPools;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import melrelor.analytics2.EventReport;
import melrelor.config3.TrackConfig;

public class MmapLogStore implements LogStore<LogEntry> {

    private static volatile MmapLogStore instance;

    private MmapLogStore() {

    }

    public static MmapLogStore getInstance() {
        if (instance == null) {
            synchronized (MmapLogStore.class) {
                if (instance == null) {
                    instance = new MmapLogStore();
                }
            }
        }
        return instance;
    }

    /**
     * Read by every queued write. It is false until initMmap opens the buffer and is then
     * overwritten with the success value whenever mmapCallback gets an expansion result, so after
     * a failed expansion commits report false.
     */
    private static final AtomicBoolean mmapReady = new AtomicBoolean(false);

    /**
     * On a failed expansion it empties LogQueue and reports event 6008 with the target size in
     * MiB; "#.00" prints 6291456 bytes as 6.00 and 524288 bytes as .50, with no leading zero.
     */
    private MmapLogBuffer.ExpandCallback mmapCallback = new MmapLogBuffer.ExpandCallback() {
        @Override
        public void onResult(boolean success, long targetSize) {
            mmapReady.set(success);
            if (!success) {
                LogQueue.getInstance().clearQueue();
                String sizeMb = new DecimalFormat("#.00").format(targetSize / (1024.0 * 1024));
                WDUT.commitEvent(new TraceInfo.TraceBuilder()
                        .setEventId(6008)
                        .setArg1("mmap expand")
                        .setArg2(sizeMb));
            }
        }
    };

    /**
     * Opens the buffer synchronously at the existing file's length, or at 4194304 bytes (4 MiB)
     * when there is no file, and records the outcome in mmapReady; a failure is reported as event
     * 6007. It must run before commit can store anything.
     */
    public void initMmap() {
        File file = MmapLogBuffer.getInstance().getLogFile();
        boolean success = false;
        if (file != null && file.exists()) {
            success = MmapLogBuffer.getInstance().open(file.length());
        } else {
            success = MmapLogBuffer.getInstance().open(4194304L);
        }
        mmapReady.set(success);
        if (!success) {
            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                    .setEventId(6007)
                    .setArg1("mmap init"));
        }
    }

    public boolean isMmapReady() {
        return mmapReady.get();
    }

    /**
     * Runs on the write executor with priority 0. It acts only when the buffer has no free chunk,
     * the file exists and is at least 10485760 bytes (10 MiB), and the buffer is ready. It then
     * sets the global TrackConfig.timeoutMillis to 4000, moves every valid entry to LogQueue and
     * clears the whole buffer.
     */
    public void drainPending() {
        UTThreadPools.getMmapWriteExecutor().execute(new PriorityRunnable(0) {
            @Override
            public void run() {
                File file = MmapLogBuffer.getInstance().getLogFile();
                boolean hasNoFreeChunks = MmapLogBuffer.getInstance().hasNoFreeChunks();
                if (hasNoFreeChunks && file != null && file.exists()) {
                    if (file.length() >= 10485760L) {
                        if (!isMmapReady()) {
                            return;
                        }
                        TrackConfig.timeoutMillis = 4000;
                        List<LogEntry> logList = getAll();
                        if (logList == null || logList.isEmpty()) {
                            return;
                        }
                        for (LogEntry e : logList) {
                            if (e == null) {
                                continue;
                            }
                            // Position -1 marks the entry as no longer held in the buffer, so a
                            // later save on it returns false instead of releasing a chunk that
                            // clearAll has already freed.
                            e.position = -1;
                            LogQueue.getInstance().enqueue(e);
                        }
                        // 入队完成后清空mmap存储
                        MmapLogBuffer.getInstance().clearAll();
                    }
                }
            }
        });
    }

    /**
     * The router stores an entry under this name; same as commit.
     */
    public void insert(LogEntry entry, CommitCallback callback) {
        commit(entry, callback);
    }

    /**
     * The router removes a reported entry under this name; same as save, which deletes it.
     */
    public boolean delete(LogEntry entry) {
        return save(entry);
    }

    /**
     * Encryption and the size check run on the caller's thread; the chunk write runs on the write
     * executor with priority 100. The callback gets true when the chunk is written and
     * entry.position holds its index. As in LogDatabase, empty or failed encryption stores nothing
     * yet reports true, and when no chunk is built the callback is never called.
     */
    @Override
    public void commit(final LogEntry entry, final CommitCallback callback) {
        if (entry == null) {
            return;
        }
        // log字段加密
        String encryptLog = null;
        try {
            encryptLog = Base64.encodeToString(Encryptor.encrypt(entry.log.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(encryptLog)) {
            if (callback != null) {
                callback.onCommitted(true, entry);
            }
            return;
        }

        // The limit is checked against the UTF-8 length of the Base64 text, not the original log.
        // An oversized entry is not stored here: an event 6010 report with the plain log and its
        // byte length is committed to LogDatabase at priority 0, and the callback gets false.
        if (encryptLog.getBytes(Charset.forName("UTF-8")).length > LogChunk.PAYLOAD_CAPACITY) {
            String log = EventReport.create()
                    .setEventId2("6010")
                    .setArg12(entry.log)
                    .setArg22(String.valueOf(
                            entry.log.getBytes(Charset.forName("UTF-8")).length))
                    .fillDeviceInfo()
                    .toJson();
            LogEntry e = new LogEntry();
            e.log = log;
            e.eventId = 6010;
            e.priority = 0;
            LogDatabase.getInstance().commit(e, null);
            if (callback != null) {
                callback.onCommitted(false, entry);
            }
            return;
        }
        final String payload = encryptLog;

        UTThreadPools.getMmapWriteExecutor().execute(new PriorityRunnable(100) {
            @Override
            public void run() {
                if (TextUtils.isEmpty(payload)) {
                    return;
                }
                // Checked on the executor thread, so readiness is judged when the write runs, not
                // when commit was called.
                if (!isMmapReady()) {
                    if (callback != null) {
                        callback.onCommitted(false, entry);
                    }
                    return;
                }
                byte[] chunk = LogChunk.create().withEntry(entry).withLog(payload).build();
                if (chunk == null) {
                    return;
                }
                int position = MmapLogBuffer.getInstance().writeChunk(chunk, mmapCallback);
                // A negative position means the buffer did not take the chunk; the entry is
                // reported false and keeps its old position.
                if (position < 0) {
                    if (callback != null) {
                        callback.onCommitted(false, entry);
                    }
                    return;
                }
                entry.position = position;
                if (callback != null) {
                    callback.onCommitted(true, entry);
                }
            }
        });
    }

    /**
     * Releases the entry's chunk on the write executor and returns true once the release is
     * queued, before it runs. Entries with a negative position, such as drained entries marked -1,
     * return false and release nothing.
     */
    @Override
    public boolean save(final LogEntry entry) {
        if (entry == null) {
            return false;
        }
        if (entry.position < 0) {
            // 非mmap的，返回不删除
            return false;
        }
        UTThreadPools.getMmapWriteExecutor().execute(new PriorityRunnable(0) {
            @Override
            public void run() {
                MmapLogBuffer.getInstance().releaseChunk(entry.position);
            }
        });
        return true;
    }

    /**
     * Calls save on each entry and ignores its result, so any non-empty list returns true even if
     * nothing is released; a null or empty list returns false.
     */
    @Override
    public boolean saveAll(List<LogEntry> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (LogEntry e : list) {
            save(e);
        }
        return true;
    }

    /**
     * Queues a clear of the whole buffer and returns true at once; nothing is tested.
     */
    @Override
    public boolean isEmpty() {
        UTThreadPools.getMmapWriteExecutor().execute(new PriorityRunnable(0) {
            @Override
            public void run() {
                MmapLogBuffer.getInstance().clearAll();
            }
        });
        return true;
    }

    /**
     * Reads chunks with a count of -1 on the caller's thread and decodes each header and log. It
     * skips chunks whose log decrypts empty, whose event id is not positive or whose text is not a
     * JSON object, but unlike fetch it leaves them in the buffer. Each entry's position is its
     * chunk index, so save can later release it.
     */
    @Override
    public synchronized List<LogEntry> getAll() {
        List<byte[]> rawChunks = MmapLogBuffer.getInstance().readChunks(-1);
        List<LogEntry> entryList = new ArrayList<>();
        if (rawChunks == null || rawChunks.isEmpty()) {
            return entryList;
        }
        for (int i = 0; i < rawChunks.size(); i++) {
            byte[] chunk = rawChunks.get(i);
            if (chunk == null) {
                continue;
            }
            int chunkIndex = LogChunk.readChunkIndex(chunk);
            int version = LogChunk.readVersion(chunk);
            int logLength = LogChunk.readLogLength(chunk);
            int eventId = LogChunk.readEventId(chunk);
            long timestamp = LogChunk.readTimestamp(chunk);
            int priority = LogChunk.readPriority(chunk);
            String log = LogChunk.readLog(chunk);

            // 先解密
            String decryptedLog = null;
            try {
                decryptedLog = new String(Encryptor.decrypt(Base64.decode(log, Base64.DEFAULT)), "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (TextUtils.isEmpty(decryptedLog)) {
                continue;
            }
            if (eventId <= 0) {
                // 跳过不合法eventId数据
                continue;
            }
            try {
                new JSONObject(decryptedLog); // 先校验合法数据
            } catch (Exception e) {
                continue;
            }

            LogEntry entry = new LogEntry();
            entry.log = decryptedLog;
            entry.eventId = eventId;
            entry.priority = priority;
            entry.timestamp = timestamp;
            entry.position = chunkIndex;
            entry.version = version;
            entry.length = logLength;
            entryList.add(entry);
        }
        return entryList;
    }

    /**
     * Unlike getAll, this returns null when no chunks are read, so callers must check for it.
     * Chunks skipped as invalid are released, so they cannot fill every later fetch.
     */
    @Override
    public synchronized List<LogEntry> fetch(int count) {
        List<byte[]> rawChunks = MmapLogBuffer.getInstance().readChunks(count);
        if (rawChunks == null || rawChunks.isEmpty()) {
            return null;
        }
        List<LogEntry> entryList = new ArrayList<>();
        for (int i = 0; i < rawChunks.size(); i++) {
            byte[] chunk = rawChunks.get(i);
            if (chunk == null) {
                continue;
            }
            int chunkIndex = LogChunk.readChunkIndex(chunk);
            int version = LogChunk.readVersion(chunk);
            int logLength = LogChunk.readLogLength(chunk);
            int eventId = LogChunk.readEventId(chunk);
            long timestamp = LogChunk.readTimestamp(chunk);
            int priority = LogChunk.readPriority(chunk);
            String log = LogChunk.readLog(chunk);

            // 先解密
            String decryptedLog = null;
            try {
                decryptedLog = new String(Encryptor.decrypt(Base64.decode(log, Base64.DEFAULT)), "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (TextUtils.isEmpty(decryptedLog)) {
                // Rejected chunks are released right here on the caller's thread, not through the
                // write executor that save uses.
                MmapLogBuffer.getInstance().releaseChunk(chunkIndex);
                continue;
            }
            if (eventId <= 0) {
                // 跳过不合法eventId数据
                MmapLogBuffer.getInstance().releaseChunk(chunkIndex);
                continue;
            }
            try {
                new JSONObject(decryptedLog); // 先校验合法数据
            } catch (Exception e) {
                MmapLogBuffer.getInstance().releaseChunk(chunkIndex);
                continue;
            }

            LogEntry entry = new LogEntry();
            entry.log = decryptedLog;
            entry.eventId = eventId;
            entry.priority = priority;
            entry.timestamp = timestamp;
            entry.position = chunkIndex;
            entry.version = version;
            entry.length = logLength;
            entryList.add(entry);
        }
        return entryList;
    }
}
