/*
 * Encodes one log entry into a fixed 3000-byte record, and finds and decodes such records in raw
 * bytes. A caller fills an instance through create and then withLog or withEntry; build then
 * writes a header with markers, length and event fields, then the UTF-8 text, a tail mark and
 * padding. readChunk scans a ByteBuffer forward from its position for a header whose length field
 * points at a matching tail mark, and copies out the whole record. The static read methods then
 * pull single fields from that copy at the ChunkOffsets positions, in the same big-endian order
 * that build writes.
 */
package melrelor.logstore;

import android.text.TextUtils;
import android.util.SparseArray;

import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 定长日志 Chunk
 *
 * <p>
 * <p>
 * ┌─────────────────────────────────────────────────────────────┐
 * │                    Log Chunk (3,000 bytes)                  │
 * ├─────────────┬─────────────┬─────────────────────────────────┤
 * │  Header     │   Body      │              Tail               │
 * │  (26 bytes) │  (16 bytes) │          (2,958 bytes)          │
 * └─────────────┴─────────────┴─────────────────────────────────┘
 * </p>
 * <p>
 * Header (26 bytes)
 * ┌─────────────────┬─────────────────┬─────────────────────────┐
 * │    Head Mark    │      Index      │    Protocol Version     │
 * │    6 bytes      │    4 bytes      │       4 bytes           │
 * ├─────────────────┼─────────────────┴─────────────────────────┤
 * │   消息体总长度   │            Reserved                     │
 * │    4 bytes      │            8 bytes                      │
 * └─────────────────┴───────────────────────────────────────────┘
 * <p>
 * <p>
 * Body (16 bytes)
 * ┌─────────────────┬─────────────────┬─────────────────────────┐
 * │     EventId     │    Timestamp    │       Priority          │
 * │    4 bytes      │    8 bytes      │       4 bytes           │
 * └─────────────────┴─────────────────┴─────────────────────────┘
 * <p>
 * <p>
 * Tail (2,958 bytes)
 * ┌─────────────────────────────────────────────────────────────┐
 * │                    Log Message                              │
 * │                    (不定长，最大2952)                        │
 * ├─────────────────────────────────────────────────────────────┤
 * │                    Tail Mark                                │
 * │                    6 bytes                                  │
 * ├─────────────────────────────────────────────────────────────┤
 * │                    Padding (零字节填充，末字节为0x7E)         │
 * │                    (2,958 - length - 6) bytes               │
 * └─────────────────────────────────────────────────────────────┘
 * </p>
 */
public class LogChunk {

    /**
     * Chunk 总大小 (固定)
     */
    public static final int CHUNK_SIZE = 3000;

    /**
     * 协议版本号
     */
    private static final int PROTOCOL_VERSION = 1;

    /**
     * 头部标识
     */
    private static final String HEAD_MARKER = "__UT__";
    /**
     * 尾部标识
     */
    private static final String TAIL_MARKER = "__TU__";

    /**
     * 填充字节 - 用于空间填充
     */
    public static final byte FILL_BYTE = 0x00;

    /**
     * 尾部填充字节 - Padding 区域的最后一个字节
     */
    private static final byte TAIL_PAD_BYTE = 0x7E;

    /**
     * 字符集
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 保留字节数组
     */
    private static final byte[] reserved = new byte[8];

    private static final SparseArray<String> SERVER_NAMES = new SparseArray<String>();

    static {
        SERVER_NAMES.put(1, "lodi-server");
    }


    /**
     * ==================================字段长度==========================================
     */
    public static final class ChunkSizes {
        /**
         * 标识长度
         */
        public static final int HEAD_MARK_SIZE = 6;
        /**
         * 索引
         */
        public static final int INDEX_SIZE = 4;
        /**
         * 协议版本
         */
        public static final int VERSION_SIZE = 4;
        /**
         * 日志总长
         */
        public static final int LENGTH_SIZE = 4;
        /**
         * 保留项
         */
        public static final int RESERVED_SIZE = 8;
        /**
         * 事件ID长度
         */
        public static final int EVENT_ID_SIZE = 4;
        /**
         * 时间戳长度
         */
        public static final int TIMESTAMP_SIZE = 8;
        /**
         * 日志优先级长度
         */
        public static final int PRIORITY_SIZE = 4;
        /**
         * 日志消息结尾标识长度
         */
        public static final int TAIL_MARK_SIZE = 6;
    }

    /**
     * ==================================字段偏移==========================================
     */
    public static final class ChunkOffsets {
        /**
         * 头标识偏移量
         */
        public static final int HEAD_MARK_OFFSET = 0;
        /**
         * chunk索引偏移量
         */
        public static final int INDEX_OFFSET = HEAD_MARK_OFFSET + ChunkSizes.HEAD_MARK_SIZE;
        /**
         * 协议版本偏移量
         */
        public static final int VERSION_OFFSET = INDEX_OFFSET + ChunkSizes.INDEX_SIZE;
        /**
         * 日志总长偏移量
         */
        public static final int LENGTH_OFFSET = VERSION_OFFSET + ChunkSizes.VERSION_SIZE;
        /**
         * 保留项偏移量
         */
        public static final int RESERVED_OFFSET = LENGTH_OFFSET + ChunkSizes.LENGTH_SIZE;
        /**
         * 事件ID偏移量
         */
        public static final int EVENT_ID_OFFSET = RESERVED_OFFSET + ChunkSizes.RESERVED_SIZE;
        /**
         * 时间戳偏移量
         */
        public static final int TIMESTAMP_OFFSET = EVENT_ID_OFFSET + ChunkSizes.EVENT_ID_SIZE;
        /**
         * 日志优先级偏移量
         */
        public static final int PRIORITY_OFFSET = TIMESTAMP_OFFSET + ChunkSizes.TIMESTAMP_SIZE;
        /**
         * 日志内容偏移量
         */
        public static final int LOG_OFFSET = PRIORITY_OFFSET + ChunkSizes.PRIORITY_SIZE;
    }

    /**
     * 日志正文最大长度
     */
    public static final int PAYLOAD_CAPACITY = CHUNK_SIZE - ChunkOffsets.LOG_OFFSET - ChunkSizes.TAIL_MARK_SIZE;

    /**
     * UTF-8 byte length of logText, kept in step with it by withLog and withEntry; build writes it
     * into the length field and sizes the padding from it.
     */
    private int logLength;
    private int eventId;
    private int priority;
    private long timestamp;
    private String logText;
    /**
     * Written as the index field and left at 0 in this class; MmapLogBuffer.writeChunk later
     * overwrites those four bytes with the record's file offset.
     */
    private int chunkIndex = 0;

    /**
     * Instances come only from create, so each builder starts with every field at its default,
     * including eventId 0, which build rejects.
     */
    private LogChunk() {
    }

    public static LogChunk create() {
        return new LogChunk();
    }

    /**
     * 设置日志消息
     *
     * @param logText 日志正文
     * @return {@link LogChunk}
     */
    public LogChunk withLog(String logText) {
        // Null text throws here from getBytes. The byte count, not the char count, is what build
        // needs, so 'é' counts as 2.
        this.logLength = logText.getBytes(UTF_8).length;
        this.logText = logText;
        return this;
    }

    /**
     * 设置日志对象
     *
     * @param entry 日志对象
     * @return {@link LogChunk}
     */
    public LogChunk withEntry(LogEntry entry) {

        // A null entry or empty text leaves every field as it was and still returns this, so a
        // following build sees earlier values, or returns null on a fresh builder.
        if (entry == null) {
            return this;
        }
        if (TextUtils.isEmpty(entry.log)) {
            return this;
        }

        this.logLength = entry.log.getBytes(UTF_8).length;
        this.eventId = entry.eventId;
        this.timestamp = entry.timestamp;
        this.priority = entry.priority;
        this.logText = entry.log;
        return this;
    }


    /**
     * 构建成均长的chunk
     *
     * @return 均长chunk的二进制数据
     */
    public byte[] build() {
        // Returns null unless the text is non-empty and eventId is positive; withLog never sets
        // eventId, so only withEntry with an eventId above 0 makes build produce bytes.
        if (logLength <= 0 || eventId <= 0 || TextUtils.isEmpty(logText)) {
            return null;
        }
        // ByteBuffer writes multi-byte values big-endian by default, which matches
        // StorageUtils2.bytesToInt and bytesToLong used by the read methods.
        byte[] buf = new byte[CHUNK_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(buf);

        buffer.put(HEAD_MARKER.getBytes(UTF_8));
        buffer.putInt(chunkIndex);
        buffer.putInt(PROTOCOL_VERSION);
        buffer.putInt(logLength);
        // The shared reserved array is never written in this class, so these 8 bytes stay zero.
        buffer.put(reserved);
        buffer.putInt(eventId);
        buffer.putLong(timestamp);
        buffer.putInt(priority);
        // Text longer than PAYLOAD_CAPACITY (2952 bytes) overflows the 3000-byte buffer and put
        // throws BufferOverflowException, so callers must keep entries within that size.
        buffer.put(logText.getBytes(UTF_8));
        buffer.put(TAIL_MARKER.getBytes(UTF_8));

        // Bytes left after the tail mark. For a 100-byte message this is 3000 - 42 - 100 - 6 =
        // 2852, filling positions 148 to 2999; at exactly 2952 bytes it is 0 and no pad byte is
        // written.
        int padding = CHUNK_SIZE - ChunkOffsets.LOG_OFFSET
                - logLength
                - ChunkSizes.TAIL_MARK_SIZE;
        for (int i = 0; i < padding; i++) {
            // Making the last byte 0x7E means no 3000-byte all-zero run can start inside this
            // record's padding, so MmapLogBuffer.rebuildFreeList, which looks for such runs,
            // cannot offer a slot that overlaps a stored record followed by free space.
            if (i == padding - 1) {
                buffer.put(TAIL_PAD_BYTE);
            } else {
                buffer.put(FILL_BYTE);
            }
        }
        return buf;
    }


    /**
     * 读取单个 Chunk
     *
     * @param buffer 缓冲区
     * @return 单个Chunk数据
     */
    public static synchronized byte[] readChunk(ByteBuffer buffer) {
        // A null buffer yields null. The method is static synchronized, so scans from all threads
        // serialise on the LogChunk class lock.
        if (buffer == null) {
            return null;
        }
        byte[] chunk = null;
        boolean find = false;
        int pos = buffer.position();
        // Only positions with a full CHUNK_SIZE bytes left are tried, so a record cut off by the
        // limit is never returned.
        while (pos < buffer.limit() && (buffer.limit() - pos) >= LogChunk.CHUNK_SIZE) {
            if (hasHeaderAt(buffer, pos)) {
                int headSize = ChunkOffsets.LOG_OFFSET;
                int offset = pos + headSize;
                // The length field is read with an absolute get, so the buffer position still
                // marks the candidate start; a garbage length sends hasTailAt out of range, which
                // it reports as false.
                int length = buffer.getInt(pos + ChunkOffsets.LENGTH_OFFSET);
                // The tail must sit right after the declared text; length 100 means the mark is
                // expected at pos + 142. A header alone is not enough.
                if (hasTailAt(buffer, offset + length)) {
                    find = true;
                    break;
                }
            }
            // No match here, so advance one byte and retry; a stray or damaged region is skipped
            // byte by byte until the next valid record.
            buffer.get();
            pos = buffer.position();
        }
        // On success the position still equals the record start, so this relative get copies
        // exactly that record and moves past it, ready for the next call. Without a match, null is
        // returned and the position is left within CHUNK_SIZE of the limit.
        if (find) {
            chunk = new byte[LogChunk.CHUNK_SIZE];
            buffer.get(chunk);
        }
        return chunk;
    }

    /**
     * Compares the six bytes at pos with the head marker; a pos too close to the limit makes get
     * throw, which is caught and read as no match.
     */
    private static synchronized boolean hasHeaderAt(ByteBuffer buffer, int pos) {
        boolean has = false;
        try {
            has = (buffer.get(pos) == '_') &&
                    (buffer.get(pos + 1) == '_') &&
                    (buffer.get(pos + 2) == 'U') &&
                    (buffer.get(pos + 3) == 'T') &&
                    (buffer.get(pos + 4) == '_') &&
                    (buffer.get(pos + 5) == '_');
        } catch (Exception e) {
            // no ops
        }
        return has;
    }

    /**
     * Same check for the tail marker; negative or out-of-range positions, as from a corrupt length
     * field, count as no tail.
     */
    private static synchronized boolean hasTailAt(ByteBuffer buffer, int pos) {
        boolean has = false;
        try {
            has = (buffer.get(pos) == '_') &&
                    (buffer.get(pos + 1) == '_') &&
                    (buffer.get(pos + 2) == 'T') &&
                    (buffer.get(pos + 3) == 'U') &&
                    (buffer.get(pos + 4) == '_') &&
                    (buffer.get(pos + 5) == '_');
        } catch (Exception e) {
            // no ops
        }
        return has;
    }

    /**
     * Reads bytes 6 to 9 big-endian; for a record written by MmapLogBuffer this is its byte offset
     * in the mapped file.
     */
    public static int readChunkIndex(byte[] buf) {
        return StorageUtils2.bytesToInt(new byte[]{
                buf[ChunkOffsets.INDEX_OFFSET],
                buf[ChunkOffsets.INDEX_OFFSET + 1],
                buf[ChunkOffsets.INDEX_OFFSET + 2],
                buf[ChunkOffsets.INDEX_OFFSET + 3]
        });
    }

    public static int readVersion(byte[] buf) {
        return StorageUtils2.bytesToInt(new byte[]{
                buf[ChunkOffsets.VERSION_OFFSET],
                buf[ChunkOffsets.VERSION_OFFSET + 1],
                buf[ChunkOffsets.VERSION_OFFSET + 2],
                buf[ChunkOffsets.VERSION_OFFSET + 3]
        });
    }

    public static int readLogLength(byte[] buf) {
        return StorageUtils2.bytesToInt(new byte[]{
                buf[ChunkOffsets.LENGTH_OFFSET],
                buf[ChunkOffsets.LENGTH_OFFSET + 1],
                buf[ChunkOffsets.LENGTH_OFFSET + 2],
                buf[ChunkOffsets.LENGTH_OFFSET + 3]
        });
    }

    public static int readEventId(byte[] buf) {
        return StorageUtils2.bytesToInt(new byte[]{
                buf[ChunkOffsets.EVENT_ID_OFFSET],
                buf[ChunkOffsets.EVENT_ID_OFFSET + 1],
                buf[ChunkOffsets.EVENT_ID_OFFSET + 2],
                buf[ChunkOffsets.EVENT_ID_OFFSET + 3]
        });
    }

    /**
     * Eight bytes from offset 30, combined most significant first by bytesToLong.
     */
    public static long readTimestamp(byte[] buf) {
        return StorageUtils2.bytesToLong(new byte[]{
                buf[ChunkOffsets.TIMESTAMP_OFFSET],

                buf[ChunkOffsets.TIMESTAMP_OFFSET + 1],
                buf[ChunkOffsets.TIMESTAMP_OFFSET + 2],
                buf[ChunkOffsets.TIMESTAMP_OFFSET + 3],

                buf[ChunkOffsets.TIMESTAMP_OFFSET + 4],
                buf[ChunkOffsets.TIMESTAMP_OFFSET + 5],
                buf[ChunkOffsets.TIMESTAMP_OFFSET + 6],
                buf[ChunkOffsets.TIMESTAMP_OFFSET + 7]
        });
    }

    public static int readPriority(byte[] buf) {
        return StorageUtils2.bytesToInt(new byte[]{
                buf[ChunkOffsets.PRIORITY_OFFSET],
                buf[ChunkOffsets.PRIORITY_OFFSET + 1],
                buf[ChunkOffsets.PRIORITY_OFFSET + 2],
                buf[ChunkOffsets.PRIORITY_OFFSET + 3]
        });
    }

    /**
     * Null or empty input gives null. Otherwise the length field decides how many bytes from
     * offset 42 are decoded, so the tail mark and padding are left out; for a record from
     * readChunk, that length was already matched against the tail position.
     */
    public static String readLog(byte[] buff) {
        if (buff == null || buff.length == 0) {
            return null;
        }

        int len = readLogLength(buff);
        return new String(buff, ChunkOffsets.LOG_OFFSET, len, UTF_8);
    }


}
