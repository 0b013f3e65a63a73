package com.jalnelix.android.lib.ut.core;

/**
 * Packs a batch of logs for upload: the JSON text, compressed.
 */
public final class LogEncoder {

    private LogEncoder() {
    }

    public static byte[] encode(String json) {
        return LogCompressor.compressString(json);
    }
}
