package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * A file stream that can go back to a mark by moving its file position, without buffering.
 */
public class MarkableFileInputStream extends FilterInputStream {

    private final FileInputStream fileStream;
    private long mark = -1;

    public MarkableFileInputStream(FileInputStream in) {
        super(in);
        this.fileStream = in;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit) {
        try {
            mark = fileStream.getChannel().position();
        } catch (IOException e) {
            mark = -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (mark < 0) {
            throw new IOException("not marked");
        }
        fileStream.getChannel().position(mark);
    }
}
