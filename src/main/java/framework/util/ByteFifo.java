package framework.util;

/**
 * A growable first-in first-out byte queue for PCM data. {@link #read} copies bytes without taking
 * them out; {@link #drop} takes them out. Not thread safe.
 */
public class ByteFifo {

    private static final int INITIAL_CAPACITY = 8192;

    private byte[] mBuffer;
    private int mSize;

    public ByteFifo() {
        this(INITIAL_CAPACITY);
    }

    public ByteFifo(int capacity) {
        mBuffer = new byte[Math.max(16, capacity)];
    }

    /**
     * Number of bytes queued.
     */
    public int available() {
        return mSize;
    }

    public void clear() {
        mSize = 0;
    }

    /**
     * Appends the whole array. A null array is ignored.
     */
    public void write(byte[] data) {
        if (data != null) {
            write(data, 0, data.length);
        }
    }

    public void write(byte[] data, int offset, int length) {
        if (data == null || length <= 0) {
            return;
        }
        ensureCapacity(mSize + length);
        System.arraycopy(data, offset, mBuffer, mSize, length);
        mSize += length;
    }

    /**
     * Copies up to length bytes from the head of the queue into dst at dstOffset; the bytes stay
     * queued.
     *
     * @return the number of bytes copied
     */
    public int read(byte[] dst, int dstOffset, int length) {
        int count = Math.min(Math.max(0, length), mSize);
        System.arraycopy(mBuffer, 0, dst, dstOffset, count);
        return count;
    }

    /**
     * Removes count bytes starting at position from (0 is the head); the bytes after them move up.
     *
     * @return the number of bytes removed
     */
    public int drop(int from, int count) {
        if (from < 0 || from >= mSize || count <= 0) {
            return 0;
        }
        int removed = Math.min(count, mSize - from);
        int tail = mSize - from - removed;
        System.arraycopy(mBuffer, from + removed, mBuffer, from, tail);
        mSize -= removed;
        return removed;
    }

    private void ensureCapacity(int needed) {
        if (needed <= mBuffer.length) {
            return;
        }
        int capacity = mBuffer.length;
        while (capacity < needed) {
            capacity <<= 1;
        }
        byte[] grown = new byte[capacity];
        System.arraycopy(mBuffer, 0, grown, 0, mSize);
        mBuffer = grown;
    }
}
