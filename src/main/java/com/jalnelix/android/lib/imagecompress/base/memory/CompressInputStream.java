package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The source of a compression: always able to mark and rewind (a stream that can't is buffered),
 * and counting every byte read through it, re-reads included.
 */
public class CompressInputStream extends FilterInputStream {

    private long readSize;

    public CompressInputStream(InputStream in) {
        super(in.markSupported() ? in : new BufferedInputStream(in));
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            readSize++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            readSize += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) {
            readSize += skipped;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    public long getReadSize() {
        return readSize;
    }
}
