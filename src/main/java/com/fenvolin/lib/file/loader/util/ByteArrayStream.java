package com.fenvolin.lib.file.loader.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An in-memory file: written through this OutputStream and readable at the same time through
 * {@link #openInputStream()}. A reader that has caught up with the writer gets -1 and may read
 * again later for the bytes written since.
 */
public class ByteArrayStream extends OutputStream {

    private byte[] buf;
    private int count;

    public ByteArrayStream(int initialSize) {
        buf = new byte[Math.max(initialSize, 256)];
    }

    @Override
    public synchronized void write(int b) {
        ensure(count + 1);
        buf[count++] = (byte) b;
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        if (len <= 0) {
            return;
        }
        ensure(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    private void ensure(int size) {
        if (size > buf.length) {
            byte[] bigger = new byte[Math.max(size, buf.length * 2)];
            System.arraycopy(buf, 0, bigger, 0, count);
            buf = bigger;
        }
    }

    public synchronized int size() {
        return count;
    }

    private synchronized int readAt(int position, byte[] b, int off, int len) {
        if (position >= count) {
            return -1;
        }
        int n = Math.min(len, count - position);
        System.arraycopy(buf, position, b, off, n);
        return n;
    }

    /** A new reader from the start. */
    public InputStream openInputStream() {
        return new InputStream() {
            private int position;
            private int mark;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                int n = read(one, 0, 1);
                return n <= 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                int n = readAt(position, b, off, len);
                if (n > 0) {
                    position += n;
                }
                return n;
            }

            @Override
            public int available() {
                return Math.max(0, size() - position);
            }

            @Override
            public long skip(long n) {
                long skipped = Math.max(0, Math.min(n, size() - position));
                position += (int) skipped;
                return skipped;
            }

            @Override
            public boolean markSupported() {
                return true;
            }

            @Override
            public synchronized void mark(int readlimit) {
                mark = position;
            }

            @Override
            public synchronized void reset() {
                position = mark;
            }
        };
    }
}
