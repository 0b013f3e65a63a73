package com.jalnelix.android.lib.client.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Body of a request: its media type, its length (-1 when unknown) and how to write it. A progress
 * listener, when set, is told how much has been written.
 */
public abstract class RequestBody implements Closeable {

    protected melrelor.progress.ProgressListener mProgressListener;

    public RequestBody withProgress(melrelor.progress.ProgressListener listener) {
        this.mProgressListener = listener;
        return this;
    }

    public abstract String contentType();

    public long contentLength() throws IOException {
        return -1;
    }

    public abstract void writeTo(OutputStream outputStream) throws IOException;

    @Override
    public void close() throws IOException {
        mProgressListener = null;
    }
}
