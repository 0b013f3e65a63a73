package com.jalnelix.android.lib.protocol.download;

import java.io.File;

/**
 * Result of a download split in ranged parts: each part's progress, success and failure, the
 * overall progress, and the whole file at the end.
 */
public abstract class WDMultiDownloadCallback {
    public abstract void onSuccess(File file, long length);

    public abstract void onFail(Throwable throwable);

    public void onPartSuccess(int partIndex, File file, long startOffset, long length) {
    }

    public void onPartFail(int partIndex, Throwable throwable) {
    }

    public void onPartDownloadProgress(int partIndex, long downloadedBytes, long totalBytes, float progress, long speed) {
    }

    /**
     * After each finished part: how many parts, the fraction of parts done and the part's speed.
     */
    public void onDownloadProgress(int partIndex, int partCount, float progress, long speed) {
    }
}
