package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where a compressed image is written; counts the bytes written (size()).
 */
public class CompressOutputStream extends FilterOutputStream {

    private long size;

    public CompressOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        size++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        size += len;
    }

    public long size() {
        return size;
    }
}
