package com.jalnelix.android.lib.protocol.upload;

/**
 * Bytes sent so far, total bytes and the fraction done.
 */
public interface WDUploadProgressListener {
    void onProgress(long bytesSent, long bytesTotal, float progress);
}
