/*
 * Wraps one MediaCodec buffer slot (its index, ByteBuffer and BufferInfo) in a reusable object
 * drawn from a process-wide pool. obtain takes one from the pool or makes a new one, and recycle
 * resets its fields and returns it to the pool. Every accessor throws once the object is recycled.
 */
package com.jalnelix.android.lib.media.mediakit.core.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CodecBuffer {
    /**
     * Concurrent queue, so obtain and recycle may be called from different threads.
     */
    private static final Queue<CodecBuffer> POOL = new ConcurrentLinkedQueue<>();

    private ByteBuffer buffer;
    private MediaCodec.BufferInfo bufferInfo;
    private boolean recycled = false;
    private int index = -1;

    private CodecBuffer() {

        // One BufferInfo per wrapper, reused across obtain and recycle instead of being
        // reallocated.
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public boolean isRecycled() {
        return recycled;
    }

    /**
     * Repeat calls do nothing. The index is reset to -1 and every BufferInfo field to 0 before
     * pooling.
     */
    public void recycle() {
        if (recycled) return;

        recycled = true;
        buffer = null;
        index = -1;
        bufferInfo.presentationTimeUs = 0;
        bufferInfo.size = 0;
        bufferInfo.flags = 0;
        bufferInfo.offset = 0;

        // A linear scan of the pool that keeps one object from being pooled twice and then handed
        // to two users.
        if (!POOL.contains(this)) {
            POOL.offer(this);
        }
    }


    public ByteBuffer getBuffer() {
        checkNotRecycled();
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        checkNotRecycled();
        this.buffer = buffer;
    }

    public int getIndex() {
        checkNotRecycled();
        return index;
    }

    public void setIndex(int index) {
        checkNotRecycled();
        this.index = index;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        checkNotRecycled();
        return bufferInfo;
    }

    void checkNotRecycled() {
        if (isRecycled())
            throw new IllegalStateException("can do this, it is recycled");
    }

    /**
     * Clearing the flag is what makes a pooled object usable again; its fields are already reset
     * by recycle.
     */
    public static CodecBuffer obtain() {
        CodecBuffer buffer = POOL.poll();
        if (buffer == null) {
            buffer = new CodecBuffer();
        }

        buffer.recycled = false;

        return buffer;
    }

}
