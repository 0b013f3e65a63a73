package melrelor.decode2;

import java.nio.ByteOrder;

/**
 * An AudioFrame whose bytes come from BufferPool and go back there on release.
 */
public class AudioBuffer extends AudioFrame {

    private AudioBuffer() {
    }

    /** A buffer with room for size bytes and nothing written yet. */
    public static AudioBuffer create(int size) {
        AudioBuffer b = new AudioBuffer();
        b.capacity = size;
        b.buffer = BufferPool.obtainDirect(size).order(ByteOrder.nativeOrder());
        return b;
    }

    /** Returns the bytes to the pool; a second call does nothing. */
    public synchronized void release() {
        if (buffer == null) {
            return;
        }
        BufferPool.recycle(buffer);
        buffer = null;
        length = 0;
    }
}
