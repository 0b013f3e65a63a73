/*
 * Stream helpers. copy moves data from an input stream to an output stream in fixed-size chunks,
 * with optional progress callbacks that can stop it. closeQuietly closes a Closeable and ignores
 * any failure.
 */
package com.fenvolin.lib.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    private IoUtils() {}

    public static final int BUFFER_SIZE = 32 * 1024; // 32 Kb

    /**
     * 输入流写到输出流.
     */
    public static boolean copy(InputStream is, OutputStream os)
            throws IOException {
        return copy(is, os, null, BUFFER_SIZE);
    }

    public static boolean copy(InputStream is, OutputStream os,
            ProgressListener2 listener) throws IOException {
        return copy(is, os, listener, BUFFER_SIZE);
    }

    public static boolean copy(InputStream is, OutputStream os,
            ProgressListener2 listener, int bufferSize) throws IOException {
        // total comes from available(), which can be an estimate or 0, so current may exceed
        // total.
        final int total = is.available();
        int copied = 0;
        byte[] b = new byte[bufferSize];
        int len;
        while ((len = is.read(b, 0, bufferSize)) != -1) {
            os.write(b, 0, len);
            if (listener != null) {
                copied += len;
                boolean continued = listener.onProgress(copied, total);
                // A listener returning false stops the copy at once. The method then returns
                // false, and the output is not flushed.
                if (!continued) {
                    return false;
                }
            }
        }
        os.flush();
        return true;
    }

    public interface ProgressListener2 {
        boolean onProgress(int current, int total);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and any exception from close is swallowed.
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception ex) {
        }
    }

}
