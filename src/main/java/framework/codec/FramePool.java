/*
 * Copies codec output into pooled frames, taking the frame object, BufferInfo and direct buffer
 * from three pools, so the copy no longer depends on the source buffer.
 */
package framework.codec;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FramePool {

    private Queue<PooledFrame> framePool;
    private BufferInfoPool infoPool;
    private ByteBufferPool bufferPool;

    public FramePool() {
        framePool = new ConcurrentLinkedQueue<>();
        infoPool = new BufferInfoPool();
        bufferPool = new ByteBufferPool();
    }

    public PooledFrame copyFrame(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {

        PooledFrame frame = framePool.poll();
        if (frame == null) {
            frame = new PooledFrame();
        }

        MediaCodec.BufferInfo info = infoPool.obtain();
        infoPool.copyInto(bufferInfo, info);

        // The copy keeps the source layout: with offset 4 and size 100, a 104-byte buffer is used
        // and bytes 4 to 103 are filled.
        ByteBuffer buffer = bufferPool.obtain(info.size + info.offset, true);

        ((Buffer) byteBuffer).position(info.offset);
        ((Buffer) byteBuffer).limit(info.offset + info.size);
        ((Buffer) buffer).position(info.offset);
        // Both buffers end positioned at the data offset, and the source's limit stays at offset +
        // size.
        buffer.put(byteBuffer);
        ((Buffer) buffer).position(info.offset);
        ((Buffer) byteBuffer).position(info.offset);

        frame.buffer = buffer;
        frame.info = info;

        return frame;
    }

    /**
     * The info and buffer go back to their pools and the frame to its queue, with its fields
     * nulled.
     */
    public void recycle(PooledFrame frame) {
        if (frame == null) return;
        infoPool.recycle(frame.info);
        bufferPool.recycle(frame.buffer);
        framePool.offer(frame);
        frame.info = null;
        frame.buffer = null;
    }

    /**
     * Only pooled frame objects are dropped; pooled infos and buffers stay.
     */
    public void clear() {
        framePool.clear();
    }
}
