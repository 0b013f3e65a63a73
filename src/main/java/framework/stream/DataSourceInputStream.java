package framework.stream;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an encoded image from a fetch that may still be running. Building the stream does not
 * wait; the first read (or available) blocks until the fetch ends. A fetch that fails or gives no
 * image makes reads throw an IOException. Closing the stream closes the data source.
 */
public class DataSourceInputStream extends InputStream {

    private final DataSource<CloseableReference<PooledByteBuffer>> mDataSource;
    private InputStream mStream;
    private boolean mClosed;

    public DataSourceInputStream(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (dataSource == null) {
            throw new NullPointerException("dataSource must not be null");
        }
        mDataSource = dataSource;
    }

    @Override
    public int read() throws IOException {
        return stream().read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream().read(buffer, offset, length);
    }

    @Override
    public long skip(long count) throws IOException {
        return stream().skip(count);
    }

    @Override
    public int available() throws IOException {
        return mClosed ? 0 : stream().available();
    }

    @Override
    public void close() throws IOException {
        if (mClosed) {
            return;
        }
        mClosed = true;
        try {
            if (mStream != null) {
                mStream.close();
            }
        } finally {
            mDataSource.close();
        }
    }

    private synchronized InputStream stream() throws IOException {
        if (mClosed) {
            throw new IOException("stream is closed");
        }
        if (mStream != null) {
            return mStream;
        }
        CloseableReference<PooledByteBuffer> reference;
        try {
            reference = DataSources.waitForFinalResult(mDataSource);
        } catch (Throwable t) {
            throw new IOException("image fetch failed", t);
        }
        if (reference == null) {
            throw new IOException("image fetch gave no result");
        }
        try {
            mStream = new ReferenceInputStream(reference);
        } finally {
            CloseableReference.closeSafely(reference);
        }
        return mStream;
    }
}
