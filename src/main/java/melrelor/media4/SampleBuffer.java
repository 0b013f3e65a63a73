/*
 * Carries one encoded output chunk between an encoder and the muxer: a ByteBuffer with offset,
 * size, MediaCodec buffer flags and a timestamp. ExportSession copies these fields into a
 * MediaCodec.BufferInfo before writing the buffer.
 */
package melrelor.media4;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SampleBuffer {

    private ByteBuffer buffer;
    private int flags, offset, size;
    private long timestamp;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timeUs) {
        this.timestamp = timeUs;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getCapacity(){
        return buffer != null? buffer.capacity():0;
    }

    /**
     * True when the MediaCodec end-of-stream flag is set, whatever the size.
     */
    public boolean isEndOfStream() {
        return (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    /**
     * Clears position and limit but not the bytes, and keeps the same buffer so it can be
     * refilled; returns this for chaining.
     */
    public SampleBuffer reset() {
        flags = 0;
        offset = 0;
        size = 0;
        timestamp = 0;
        if (buffer != null) {
            ((Buffer) buffer).clear();
        }
        return this;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Valid means a non-empty size, a non-negative timestamp and a buffer present.
     */
    public boolean isValid() {
        return size > 0 && timestamp >= 0 && buffer != null;
    }

    public boolean isInvalid() {
        return !isValid();
    }
}
