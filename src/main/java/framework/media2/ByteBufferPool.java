package framework.media2;

import java.nio.ByteBuffer;

/**
 * The media frames' shared buffer pool: direct buffers of exact capacity, kept in one
 * framework.codec.ByteBufferPool for the whole process.
 */
final class ByteBufferPool {
    private static final framework.codec.ByteBufferPool POOL = new framework.codec.ByteBufferPool();

    private ByteBufferPool() {
    }

    static ByteBuffer obtain(int size) {
        return POOL.obtain(size, true);
    }

    static void release(ByteBuffer buffer) {
        POOL.recycle(buffer);
    }
}
