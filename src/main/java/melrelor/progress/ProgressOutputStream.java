/*
 * Wraps an OutputStream and reports the cumulative bytes written to a listener after each write. A
 * negative totalLength means the size is unknown, and then each write reports -1 for all three
 * values. flush and close pass straight through to the target.
 */
package melrelor.progress;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends OutputStream {

    private final ProgressListener listener;

    private long totalLength;

    private long bytesWritten;

    private final OutputStream target;

    public ProgressOutputStream(OutputStream target, ProgressListener l, long totalLength) {
        this.target = target;
        this.listener = l;
        this.totalLength = totalLength;
    }

    @Override
    public void write(byte[] buffer, int offset, int byteCount) throws IOException {
        // Writing first means an IOException from the target skips both the count and the
        // callback.
        target.write(buffer, offset, byteCount);  //写入底层

        if (totalLength < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return;

        }

        //单次写入的字节数
        if (byteCount < buffer.length) {
            // Adds byteCount when it is smaller than the whole buffer. Example: a 100-byte write
            // from an 8192-byte buffer adds 100.
            bytesWritten += byteCount;
        } else {
            // When byteCount is at least the buffer length, the buffer length is added, for
            // example 8192 for a full 8192-byte write.
            bytesWritten += buffer.length;
        }

        //回调传递进度
        listener.onProgressChanged(bytesWritten, totalLength, bytesWritten * 1.0f / totalLength);

    }

    @Override
    public void write(int buffer) throws IOException {
        target.write(buffer);  //写入底层

        if (totalLength < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return;
        }

        // Each single-byte write adds one; with totalLength 4 the third byte reports 3, 4, 0.75.
        bytesWritten++;
        listener.onProgressChanged(bytesWritten, totalLength, bytesWritten * 1.0f / totalLength);
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void close() throws IOException {
        if (null != target) {
            target.close();
        }
    }

}
