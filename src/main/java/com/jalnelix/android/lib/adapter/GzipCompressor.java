/*
 * Compresses a byte array into a complete GZIP stream held in memory.
 */
package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.Zipper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩
 */
public final class GzipCompressor implements Zipper {

    @Override
    public byte[] zip(byte[] data) throws IOException {
        return gzip(data);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        // The input length is only the buffer's starting size; null input fails here with
        // NullPointerException, while empty input still yields a valid GZIP header and trailer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data, 0, data.length);
            // finish() writes the remaining deflated data and the trailer into bos; it must come
            // before toByteArray() or the returned stream would be cut short.
            gzip.finish();
            bos.flush();
            return bos.toByteArray();
        } finally {
            closeQuietly(bos);
            closeQuietly(gzip);
        }
    }

}
