package com.jalnelix.android.lib.protocol.download;

import java.io.File;

/**
 * Result of a DownloaderFactory download.
 */
public abstract class DownloadCallback {
    public abstract void onSuccess(File file, long cost);

    public abstract void onFailure(Throwable throwable);

    public void onProgress(long currentLength, long totalLength, float readRate, long usedTime) {
    }
}
