package melrelor.buffer;

import framework.codec.ByteBufferPool;

/**
 * Reusable byte buffers for the audio renderers, pooled by exact capacity with heap and direct
 * buffers apart (see {@link ByteBufferPool}).
 */
public class BufferPool extends ByteBufferPool {

    /**
     * Drops every pooled buffer. Buffers still handed out are pooled again when recycled.
     */
    public void release() {
        clear2();
    }

    public void clear() {
        clear2();
    }
}
