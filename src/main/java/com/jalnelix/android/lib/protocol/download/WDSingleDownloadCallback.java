package com.jalnelix.android.lib.protocol.download;

import java.io.File;

/**
 * Result of downloading one file; progress is optional. Runs on the download thread.
 */
public abstract class WDSingleDownloadCallback {
    public abstract void onSuccess(File file, long length);

    public abstract void onFail(Throwable throwable);

    /**
     * Bytes so far, total bytes, the fraction done and the speed in bytes per second. Ignored
     * unless overridden.
     */
    public void onDownloadProgress(long currentSize, long totalSize, float progress, long speed) {
    }
}
