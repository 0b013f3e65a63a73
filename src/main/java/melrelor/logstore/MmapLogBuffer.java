/*
 * Manages a memory-mapped log file cut into 3000-byte record slots. open maps the file and
 * rebuilds a queue of free offsets by scanning for all-zero 3000-byte runs. writeChunk takes an
 * offset from that queue, stamps it into the record and copies the record in; when no slot is left
 * it rebuilds the queue and then grows the mapping. releaseChunk zeroes a slot without returning
 * it to the queue, so freed space is found again only by a later rebuild. Readers scan per-thread
 * read-only views with LogChunk.readChunk, which leaves the shared buffer's position to the
 * rebuild scan.
 */
package melrelor.logstore;

import android.util.Pair;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.util.Logger2;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MmapLogBuffer {

    private static final String MMAP_DIR_NAME = "ut_mmap";

    /**
     * 默认 mmap 文件大小（字节）
     */
    public static final long DEFAULT_FILE_SIZE = 4 * 1024 * 1024;

    /**
     * Each expansion adds DEFAULT_FILE_SIZE times this factor, which is 3 MiB. From 4 MiB the
     * mapping grows to 7 MiB and then to 10 MiB, where MAX_FILE_SIZE stops further growth.
     */
    private static final float LOAD_FACTOR = 0.75F;

    public static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

    public interface ExpandCallback {
        /**
         * 扩容结果
         *
         * @param success      扩容是否成功
         * @param currentSize  当前内存大小
         */
        void onResult(boolean success, long currentSize);
    }

    /**
     * 日志文件名称
     */
    private static final String LOG_FILE_NAME = "ut_log";

    /**
     * 单例对象
     */
    private static volatile MmapLogBuffer INSTANCE;

    /**
     * mmap的内存映射 buffer
     */
    private MappedByteBuffer mappedBuffer;

    /**
     * 每个线程的只读 buffer
     */
    private static ThreadLocal<ByteBuffer> threadBuffers;

    /**
     * 空闲 chunk 队列 - 存储空闲区域的起始偏移量
     */
    private ConcurrentLinkedQueue<Integer> freeChunks = new ConcurrentLinkedQueue<>();


    private MmapLogBuffer() {
    }

    /**
     * 单例获取
     *
     * @return 单例对象
     */
    public static MmapLogBuffer getInstance() {
        if (INSTANCE == null) {
            synchronized (MmapLogBuffer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MmapLogBuffer();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取日志文件
     */
    public synchronized File getLogFile() {
        // Looks under the app data directory first and then the external app directory, the two
        // places open may choose; returns null when neither file exists. getExternalFilesDir can
        // return null, and the resulting exception is ignored.
        File logFile = new File(WDUT
                .getApplication()
                .getFilesDir().getParentFile(), MMAP_DIR_NAME + File.separator + LOG_FILE_NAME);
        if (logFile.exists()) {
            return logFile;
        } else {
            try{
                logFile = new File(WDUT
                        .getApplication()
                        .getExternalFilesDir(null).getParentFile(), MMAP_DIR_NAME + File.separator + LOG_FILE_NAME);
                if (logFile.exists()) {
                    return logFile;
                }
            }catch (Exception ignore){}

        }
        return null;
    }


    /**
     * 打开mmap并初始化
     *
     * @return 是否成功
     */
    public synchronized boolean open(long fileLength) {
        try {

            File logFile = null;
            // Internal storage is preferred when the reported system free space exceeds the
            // requested length, then external storage; with neither large enough no file is chosen
            // and false is returned.
            if (StorageUtils2.getSystemAvailableBytes() > fileLength) {
                logFile = new File(WDUT
                        .getApplication()
                        .getFilesDir().getParentFile(), MMAP_DIR_NAME + File.separator + LOG_FILE_NAME);
            } else if (StorageUtils2.getExternalAvailableBytes() > fileLength) {
                logFile = new File(WDUT
                        .getApplication()
                        .getExternalFilesDir(null).getParentFile(), MMAP_DIR_NAME + File.separator + LOG_FILE_NAME);
            }
            if (logFile == null) {
                return false;
            }
            // A zero or negative length is rejected only after the location check.
            if (fileLength <= 0) {
                return false;
            }
            long size = fileLength;
            logFile.getParentFile().mkdirs();
            // Mapping READ_WRITE with a size beyond the current file length extends the file, and
            // the mapping stays valid after the file is closed below.
            RandomAccessFile raf = new RandomAccessFile(logFile, "rws");
            try {
                this.mappedBuffer = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, size);
            } finally {
                raf.close();
            }
        } catch (Throwable e) {
            // Failures are only printed; the null check below turns them into false. That check
            // relies on tryExpand clearing mappedBuffer before calling, since otherwise the old
            // mapping would still be seen here.
            e.printStackTrace();
        }
        if (mappedBuffer == null) {
            return false;
        }
        // A new ThreadLocal is made on every open, so after expansion threads get fresh read-only
        // views of the new mapping. Each view has its own position and limit, so readers never
        // move mappedBuffer's position.
        threadBuffers = new ThreadLocal<ByteBuffer>() {
            @Override
            protected ByteBuffer initialValue() {
                return createBuffer();
            }

            protected ByteBuffer createBuffer() {
                if (mappedBuffer == null) {
                    return null;
                }
                return mappedBuffer.asReadOnlyBuffer();
            }
        };
        // Reports the number of free slots found by the scan as event 6009.
        rebuildFreeList();
        Map<String, Object> args = new HashMap<>();
        args.put("x-origin","WindTrack");
        WDUT.trackEvent(new UTEventInfo.Builder()
                .setEventId(6009)
                .setArg1(String.valueOf(freeChunks.size())).setArgs(args).build());
        return true;
    }


    /**
     * 释放内存映射
     */
    public synchronized void unmap() {
        StorageUtils2.unmapBuffer(mappedBuffer);
    }

    /**
     * 写入单个chunk
     *
     * @return 写入的日志地址, >= 0 为写入成功, -1 写入失败, -2 chunk 非法
     */
    public synchronized int writeChunk(byte[] chunk, ExpandCallback callback) {
        // Return codes: -1 when the store is not ready or no slot is found even after rebuild and
        // expansion, -2 when the array is null or not exactly CHUNK_SIZE bytes, and otherwise the
        // byte offset written to.
        boolean mmapReady = MmapLogStore.getInstance().isMmapReady();
        if (!mmapReady) {
            return -1;
        }
        if (chunk == null || chunk.length != LogChunk.CHUNK_SIZE) {
            return -2;
        }
        Logger2.log("MMAP Available Chunk Count => " + freeChunks.size());
        Integer freeOffset = freeChunks.poll();
        if (freeOffset == null) {
            // 尝试整理碎片
            rebuildFreeList();
            freeOffset = freeChunks.poll();
        }
        if (freeOffset == null) {
            Pair<Boolean, Long> expandResult = tryExpand();
            boolean success = expandResult.first;
            long current = expandResult.second;
            // The callback gets the outcome and the size before expansion, whether or not
            // expansion succeeded.
            if (callback != null) {
                callback.onResult(success, current);
            }
            if (success) {
                // 扩容成功,再次重建空闲索引
                rebuildFreeList();
                freeOffset = freeChunks.poll();
            }
        }
        if (freeOffset == null) {
            return -1;
        }
        int pos = freeOffset;

        // The offset is stamped big-endian into bytes 6 to 9 of the caller's array, so a record
        // read back later tells readChunkIndex where to release it.
        byte[] posStr = StorageUtils2.intToBytes(pos);
        for (int i = 0; i < posStr.length; i++) {
            chunk[LogChunk.ChunkOffsets.INDEX_OFFSET + i] = posStr[i];
        }

        writeBytes(chunk, pos);

        return pos;
    }

    private synchronized Pair<Boolean, Long> tryExpand() {
        // The larger file is mapped before the old mapping is released, so a failed expansion
        // keeps the old mapping in use; the capacity comes from the old buffer object.
        MappedByteBuffer old = mappedBuffer;
        // capacity is an int. The returned Pair holds the success flag and this pre-expansion
        // size.
        long current = old.capacity();
        mappedBuffer = null;
        // Growth is refused once the size has reached MAX_FILE_SIZE; a successful open also
        // rebuilds the free queue against the new mapping.
        boolean result = current < MAX_FILE_SIZE && open(current + (long) (DEFAULT_FILE_SIZE * LOAD_FACTOR));
        if (result) {
            StorageUtils2.unmapBuffer(old);
        } else {
            mappedBuffer = old;
        }
        return new Pair<>(result, current);
    }

    private void writeBytes(byte[] data, int offset) {
        if (data == null || data.length == 0 || offset < 0) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            // Absolute puts, byte by byte, so the buffer's position does not move.
            mappedBuffer.put(offset + i, data[i]);
        }
    }

    /**
     * 释放指定位置的chunk
     */
    public synchronized void releaseChunk(int offset) {
        // Negative offsets are ignored. The zeroed slot is not offered to freeChunks; writeChunk
        // finds it only through rebuildFreeList after the queue runs empty.
        if (offset < 0) {
            return;
        }
        clearChunk(offset);
    }

    public synchronized void clearAll() {
        try {
            // Zeroes the whole mapping, which makes every slot free for the next rebuild. The
            // queue is not rebuilt here, and errors such as a missing mapping are printed and
            // swallowed.
            int length = mappedBuffer.capacity();
            for (int i = 0; i < length; i++) {
                mappedBuffer.put(i, LogChunk.FILL_BYTE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public ByteBuffer getThreadBuffer() {
        ByteBuffer bb = null;
        // Null until the first successful open has set threadBuffers.
        if (threadBuffers == null) {
            return null;
        }
        bb = threadBuffers.get();
        return bb;
    }

    /**
     * 读取多个 Chunk
     *
     * @param size 读取多少条记录
     * @return Chunk 字节数组列表
     */
    public synchronized List<byte[]> readChunks(int size) {
        ByteBuffer buffer = getThreadBuffer();
        if (buffer == null) {
            return null;
        }
        // clear resets only this thread's view to position 0 and full limit, so each call scans
        // from the start of the file.
        buffer.clear();
        List<byte[]> results = new ArrayList<>();
        byte[] chunk;
        int pos = buffer.position();
        while (pos < buffer.limit() && (buffer.limit() - pos) >= LogChunk.CHUNK_SIZE) {
            chunk = LogChunk.readChunk(buffer);
            if (chunk == null) {
                break;
            }
            results.add(chunk);
            pos = buffer.position();
            // A size of zero or less reads every record. Otherwise the loop stops once size
            // records are collected, so size 2 returns the first two found from offset 0.
            if (size <= 0) {
                continue;
            }
            if (results.size() >= size) {
                break;
            }
        }
        return results;
    }


    /**
     * 重建空闲 chunk 列表
     */
    private void rebuildFreeList() {
        // Not synchronized itself; its callers open and writeChunk are, which keeps mappedBuffer's
        // shared position, used by this scan, from moving concurrently.
        freeChunks.clear();
        // clear only resets position and limit; the mapped bytes are untouched.
        mappedBuffer.clear();
        int position = mappedBuffer.position();
        while (position < mappedBuffer.limit() && (mappedBuffer.limit() - position) >= LogChunk.CHUNK_SIZE) {
            byte b = mappedBuffer.get(position);
            // A non-zero byte belongs to a record, so the scan steps one byte.
            if (b != LogChunk.FILL_BYTE) {
                mappedBuffer.get();
                position = mappedBuffer.position();
                continue;
            }
            // A free run is taken whole and the scan jumps past it, so queued slots never overlap.
            // Offsets need not be multiples of 3000, since a run may start anywhere after a
            // record.
            if (isChunkFree(position)) {
                // 找到空闲 chunk
                freeChunks.offer(position);
                position += LogChunk.CHUNK_SIZE;
                mappedBuffer.position(position);
                continue;
            }
            // isChunkFree left the position on the first non-zero byte, so this get steps past it.
            // For a zero byte at 148 inside a record ending in 0x7E at 2999, the scan resumes at
            // 3000.
            mappedBuffer.get(); //消耗掉这个位置的字节
            position = mappedBuffer.position();
        }
    }

    /**
     * 判断是否没有空闲 chunk
     *
     * @return 没有空闲 chunk:true, 否则false
     */
    public boolean hasNoFreeChunks() {
        return freeChunks.isEmpty();
    }

    /**
     * 判断该区域是否空闲
     */
    private boolean isChunkFree(int offset) {
        // Any non-zero byte ends the check and moves the position to it, which lets
        // rebuildFreeList skip the whole zero stretch before it; an out-of-range index counts as
        // not free.
        for (int i = 0; i < LogChunk.CHUNK_SIZE; i++) {
            try {
                if (mappedBuffer.get(offset + i) != LogChunk.FILL_BYTE) {
                    mappedBuffer.position(offset + i);
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 清空指定位置的 chunk
     */
    private void clearChunk(int offset) {
        try {
            // An offset too near the end throws after part of the slot is cleared; the error is
            // printed and the rest is left as it was.
            for (int i = 0; i < LogChunk.CHUNK_SIZE; i++) {
                mappedBuffer.put(offset + i, LogChunk.FILL_BYTE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
