/*
 * Wraps an InputStream, counts the bytes that pass through it and reports progress to a listener
 * after each read. A negative totalLength means the size is unknown, and then every read reports
 * -1 for all three values. InputStream.read(byte[]) delegates to the three-argument read, so reads
 * of whole arrays are counted too.
 */
package melrelor.progress;

import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends InputStream {

    private final ProgressListener listener;

    private long totalLength;

    private long bytesRead;

    private final InputStream source;

    public ProgressInputStream(InputStream source, ProgressListener l, long totalLength) {
        this.source = source;
        this.listener = l;
        this.totalLength = totalLength;
    }

    @Override
    public int read() throws IOException {

        int b = source.read();

        // The unknown-length check comes before the end-of-stream check, so -1s are reported even
        // when b is -1.
        if (totalLength < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return b;
        }

        // At end of stream b is -1, so the count stays the same and no callback fires.
        if (b >= 0) {
            bytesRead++;
            // Example: with totalLength 200, the 50th byte reports 50, 200, 0.25. With totalLength
            // 0, the float division gives Infinity instead of throwing.
            listener.onProgressChanged(bytesRead, totalLength, bytesRead * 1.0f / totalLength);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {

        int readResult = source.read(buffer, off, len);

        if (totalLength < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return readResult;
        }


        // At end of stream readResult is -1 and nothing is reported; a read of 0 bytes still fires
        // a callback with the count unchanged.
        if (readResult >= 0) {
            bytesRead += readResult;
            listener.onProgressChanged(bytesRead, totalLength, bytesRead * 1.0f / totalLength);
        }

        return readResult;
    }

    @Override
    public void close() throws IOException {
        if (null != source) {
            source.close();
        }

    }
}
