/*
 * Pools ByteBuffers in per-capacity queues, with direct and heap buffers kept apart, so buffers of
 * one size are reused instead of reallocated.
 */
package framework.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ByteBufferPool {

    private Map<Integer, Queue<ByteBuffer>> heapPools;
    private Map<Integer, Queue<ByteBuffer>> directPools;

    public ByteBufferPool() {
        heapPools = new ConcurrentHashMap<>();
        directPools = new ConcurrentHashMap<>();
    }

    public ByteBuffer obtain(int size, boolean isDirect) {
        Map<Integer, Queue<ByteBuffer>> map;
        if (isDirect) {
            map = directPools;
        } else {
            map = heapPools;
        }
        // Lookup is by exact capacity, so a request for 100 bytes never takes a pooled 128-byte
        // buffer.
        Queue<ByteBuffer> queue = map.get(size);
        ByteBuffer buffer = null;
        if (queue != null) {
            buffer = queue.poll();
        }
        // Reused and new buffers alike are cleared below, so callers always get position 0 and a
        // limit equal to capacity.
        if (buffer == null) {
            if (isDirect) {
                buffer = ByteBuffer.allocateDirect(size);
            } else {
                buffer = ByteBuffer.allocate(size);
            }
        }
        ((Buffer) buffer).clear();
        return buffer;
    }

    public void recycle(ByteBuffer buffer) {
        if (buffer == null) return;
        Map<Integer, Queue<ByteBuffer>> map;
        if (buffer.isDirect()) {
            map = directPools;
        } else {
            map = heapPools;
        }
        // Buffers are filed under their capacity, which equals the size obtain allocated them
        // with.
        Queue<ByteBuffer> queue = map.get(buffer.capacity());
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            map.put(buffer.capacity(), queue);
        }
        queue.offer(buffer);
    }

    /**
     * Drops every pooled buffer; buffers already handed out are unaffected.
     */
    public void clear2() {
        heapPools.clear();
        directPools.clear();
    }
}
