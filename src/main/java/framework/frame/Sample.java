/*
 * Mutable holder for one encoded buffer, its offset, size, flags and timestamp, as the exporter's
 * encoders hand samples to the muxer.
 */
package framework.frame;

import java.nio.ByteBuffer;

public class Sample {
    private int flags;
    private ByteBuffer buffer;
    private int offset;
    private int size;
    private long timestamp;

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    public int getCapacity() {
        if (this.buffer != null) {
            return this.buffer.capacity();
        }
        return 0;
    }

    public boolean isKeyFrame() {
        return (this.flags & 4) != 0;
    }

    /**
     * Zeroes the metadata and rewinds the buffer to position 0 with the limit at capacity, without
     * erasing its bytes, then returns this for chaining.
     */
    public Sample reset() {
        this.flags = 0;
        this.offset = 0;
        this.size = 0;
        this.timestamp = 0;
        if (this.buffer != null) {
            this.buffer.clear();
        }
        return this;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Valid means a positive size, a non-negative timestamp and a buffer; size 0 or timestamp -1
     * makes the sample empty.
     */
    public boolean isValid() {
        return (this.size <= 0 || this.timestamp < 0 || this.buffer == null) ? false : true;
    }

    public boolean isEmpty() {
        return !isValid();
    }
}
