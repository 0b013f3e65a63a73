/*
 * Pooled holder for one chunk of codec output. obtain takes a frame from a static pool, or builds
 * one, and attaches a ByteBuffer from ByteBufferPool. fill copies the valid region and the
 * metadata of a codec buffer into that ByteBuffer. Recycling, through resetFields, returns the
 * ByteBuffer to its pool and the frame to POOL. fill needs a frame from obtain, because it writes
 * into the buffer that obtain attached.
 */
package framework.media2;

import android.media.MediaCodec;

import framework.util2.Logger2;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("WeakerAccess")
public class CodecOutputFrame extends RecyclableFrame {
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_AUDIO = 2;
    /**
     * Thread-safe queue shared by every instance, so obtain and recycle need no extra locking.
     */
    private static final Queue<CodecOutputFrame> POOL = new ConcurrentLinkedQueue<>();
    /**
     * Counts frames constructed, not frames alive; every new construction past 50 is logged.
     */
    private static AtomicInteger createdCount = new AtomicInteger();

    private ByteBuffer buffer;
    private MediaCodec.BufferInfo bufferInfo;
    private int sequence;

    private CodecOutputFrame() {
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void fill(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Narrowing the source to [offset, offset+size) makes put copy only the valid bytes; mark
        // records the start so that reset can restore it afterwards.
        buffer.position(info.offset);
        buffer.limit(info.size + info.offset);
        buffer.mark();
        // The destination window starts at this frame's bufferInfo.offset, which is 0 for a new or
        // reset frame.
        this.buffer.position(bufferInfo.offset);
        this.buffer.limit(info.size + bufferInfo.offset);
        this.buffer.put(buffer);
        // put left the position after the data, so position and limit are set again to expose the
        // copied bytes for reading.
        this.buffer.position(bufferInfo.offset);
        this.buffer.limit(info.size + bufferInfo.offset);
        // Puts the caller's buffer back at its offset; its limit stays narrowed to the valid
        // region.
        buffer.reset();
        bufferInfo.presentationTimeUs = info.presentationTimeUs;
        bufferInfo.size = info.size;
        bufferInfo.flags = info.flags;
        // Keeps the inherited time fields in step with the presentation time.
        this.setMicros(info.presentationTimeUs);
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public static CodecOutputFrame obtain(int bufferSize) {
        CodecOutputFrame frame = POOL.poll();
        if (frame == null) {
            frame = new CodecOutputFrame();
            createdCount.incrementAndGet();
            if (createdCount.get() > 50) {
                Logger2.info("OUTPUT_FRAME_CACHE_COUNT:" + createdCount.get());
            }
        }
        // Clears the flag so that a pooled frame passes ensureNotRecycled again.
        frame.setRecycled(false);
        frame.buffer = ByteBufferPool.obtain(bufferSize);
        // Holds the buffer capacity until fill replaces it with the real data size.
        frame.bufferInfo.size = bufferSize;
        return frame;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    void resetFields() {
        super.resetFields();
        // The buffer goes back to its pool first; the frame is offered to POOL only after all
        // fields are cleared.
        ByteBufferPool.release(buffer);
        buffer = null;
        bufferInfo.presentationTimeUs = 0;
        bufferInfo.size = 0;
        bufferInfo.flags = 0;
        bufferInfo.offset = 0;
        sequence = 0;
        POOL.offer(this);
    }
}
