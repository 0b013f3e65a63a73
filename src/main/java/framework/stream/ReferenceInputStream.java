package framework.stream;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an encoded image held in a pooled buffer. The stream takes its own reference to the
 * buffer, so the caller may close the reference it passed in right after construction; the
 * buffer goes back to the pool when this stream is closed.
 */
public class ReferenceInputStream extends InputStream {

    private final CloseableReference<PooledByteBuffer> mReference;
    private final PooledByteBufferInputStream mDelegate;
    private boolean mClosed;

    /**
     * @throws IllegalStateException when the reference is no longer valid
     */
    public ReferenceInputStream(CloseableReference<PooledByteBuffer> reference) {
        Preconditions.checkNotNull(reference);
        mReference = Preconditions.checkNotNull(CloseableReference.cloneOrNull(reference));
        mDelegate = new PooledByteBufferInputStream(mReference.get());
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        return mDelegate.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        ensureOpen();
        return mDelegate.read(buffer, offset, length);
    }

    @Override
    public long skip(long count) throws IOException {
        ensureOpen();
        return mDelegate.skip(count);
    }

    @Override
    public int available() throws IOException {
        return mClosed ? 0 : mDelegate.available();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit) {
        mDelegate.mark(readLimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        ensureOpen();
        mDelegate.reset();
    }

    @Override
    public void close() throws IOException {
        if (mClosed) {
            return;
        }
        mClosed = true;
        try {
            mDelegate.close();
        } finally {
            CloseableReference.closeSafely(mReference);
        }
    }

    private void ensureOpen() throws IOException {
        if (mClosed) {
            throw new IOException("stream is closed");
        }
    }
}
