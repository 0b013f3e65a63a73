package com.fenvolin.lib.file.loader.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the file loader.
 */
public final class IoUtils {

    public static final int BUFFER_SIZE = 32 * 1024;

    private IoUtils() {
    }

    /** Told of copy progress; returning false stops the copy. */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    /**
     * Copies is to os. total for the listener is is.available() at the start (-1 when unknown).
     * Returns false when the listener stopped the copy, true when the input was used up.
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        int total;
        try {
            total = is.available();
        } catch (IOException e) {
            total = -1;
        }
        if (total <= 0) {
            total = -1;
        }
        int current = 0;
        final byte[] bytes = new byte[BUFFER_SIZE];
        int count;
        if (listener != null && !listener.onBytesCopied(current, total)) {
            return false;
        }
        while ((count = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
            if (count == 0) {
                // A growing source (a download in progress) has no bytes yet; wait a little.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                continue;
            }
            os.write(bytes, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Reads and throws away the rest of the stream, then closes it. */
    public static void readAndCloseStream(InputStream is) {
        final byte[] bytes = new byte[BUFFER_SIZE];
        try {
            while (is.read(bytes, 0, BUFFER_SIZE) != -1) {
                // drain
            }
        } catch (IOException ignored) {
        } finally {
            closeSilently(is);
        }
    }
}
