package com.jalnelix.android.lib.protocol.download;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.io.File;

/**
 * Downloads a URL to a file through WDDownload, reporting to a DownloadCallback: success with the
 * time it took, failure, and progress with the time used so far.
 */
public final class DownloaderFactory {
    private static final DownloaderFactory INSTANCE = new DownloaderFactory();

    private DownloaderFactory() {
    }

    public static DownloaderFactory getInstance() {
        return INSTANCE;
    }

    public Cancellable downloadFile(String url, File file, final DownloadCallback callback) {
        final long start = System.currentTimeMillis();
        return WDDownload.getInstance().singleDownloadAsync(url, file, new WDSingleDownloadCallback() {
            @Override
            public void onSuccess(File result, long length) {
                if (callback != null) {
                    callback.onSuccess(result, System.currentTimeMillis() - start);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }

            @Override
            public void onDownloadProgress(long currentSize, long totalSize, float progress, long speed) {
                if (callback != null) {
                    callback.onProgress(currentSize, totalSize, progress, System.currentTimeMillis() - start);
                }
            }
        });
    }
}
