/*
 * Output stream that discards every byte and only counts them, so a body's length can be measured
 * by writing it here first.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends OutputStream {
    private long count = 0;

    public void write(int b) throws IOException {
        count++;
    }

    public void write(byte[] b) throws IOException {
        count += b.length;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        count += len;
    }

    public long getCount() {
        return count;
    }

}
