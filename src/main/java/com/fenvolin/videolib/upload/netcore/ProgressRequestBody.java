/*
 * Wraps another request body so that an upload reports progress. The content type and length come
 * from the wrapped body. Writing passes through a counting sink that gives the listener the
 * running byte total after each chunk.
 */
package com.fenvolin.videolib.upload.netcore;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    protected RequestBody delegate;

    protected ProgressListener progressListener;

    protected CountingSink mCountingSink;

    public interface ProgressListener {

        void onProgress(long bytesWritten);
    }

    public ProgressRequestBody(RequestBody delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override
    public long contentLength() {
        // An IOException from the wrapped body yields -1, which OkHttp treats as an unknown
        // length.
        long contentLength = -1L;

        try {
            contentLength = this.delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made for each write, so the total restarts at zero if the body is
        // written again.
        mCountingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(mCountingSink);
        this.delegate.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counting sink before returning, so
        // the final report covers the whole body.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0L;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            this.bytesWritten += byteCount;
            // Totals are cumulative: chunks of 8192 and 1000 bytes report 8192, then 9192. The
            // listener is called without a null check, so it must be set.
            ProgressRequestBody.this.progressListener.onProgress(this.bytesWritten);
        }
    }
}
