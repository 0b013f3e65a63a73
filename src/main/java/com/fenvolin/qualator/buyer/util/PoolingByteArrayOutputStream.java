package com.fenvolin.qualator.buyer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A byte stream whose buffers come from a {@link ByteArrayPool} and go back to it when the stream
 * grows or is closed.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_SIZE);
    }

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        this.buf = pool.acquire(Math.max(size, DEFAULT_SIZE));
    }

    private void ensureRoom(int extra) {
        if (count + extra <= buf.length) {
            return;
        }
        byte[] bigger = pool.acquire((count + extra) * 2);
        System.arraycopy(buf, 0, bigger, 0, count);
        pool.release(buf);
        buf = bigger;
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) {
        ensureRoom(length);
        super.write(data, offset, length);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureRoom(1);
        super.write(oneByte);
    }

    @Override
    public void close() throws IOException {
        pool.release(buf);
        buf = new byte[0];
        count = 0;
        super.close();
    }
}
