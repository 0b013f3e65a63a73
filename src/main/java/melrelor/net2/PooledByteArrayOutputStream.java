/*
 * A ByteArrayOutputStream whose backing array is taken from a ByteArrayPool and returned to it.
 * Every array dropped while the stream grows also goes back to the pool.
 */
package melrelor.net2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final static int DEFAULT_BUFFER_SIZE = 256;
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_BUFFER_SIZE);
    }

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // At least 256 bytes are requested, so a size hint of zero or less still gets a usable
        // array.
        this.buf = pool.acquire(Math.max(size, DEFAULT_BUFFER_SIZE));
    }

    @Override
    public void close() throws IOException {
        // buf is set to null so the later finalize call releases null, which the pool ignores,
        // instead of releasing the same array a second time.
        pool.release(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.release(buf);
    }

    private void ensureCapacity(final int capacity) {
        if (this.count + capacity <= this.buf.length) {
            return;
        }
        // Growth requests twice the needed size. With 1000 bytes stored and 1024 more coming, a
        // 4048-byte array is requested, the data is copied, and the old array is released.
        byte[] newbuf = this.pool.acquire((this.count + capacity) * 2);
        System.arraycopy(this.buf, 0, newbuf, 0, this.count);
        this.pool.release(this.buf);
        this.buf = newbuf;
    }


    @Override
    public synchronized void write(final byte[] buf, final int offset, final int len) {
        ensureCapacity(len);
        super.write(buf, offset, len);
    }

    @Override
    public synchronized void write(final int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
