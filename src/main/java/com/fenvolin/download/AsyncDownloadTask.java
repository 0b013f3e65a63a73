package com.fenvolin.download;

import java.io.File;

/**
 * One download run on a pool thread; the listener hears the saved path or the failure.
 */
class AsyncDownloadTask {

    void download(String url, String savePath, DownloadListener listener) {
        File file = new SyncFileDownloader().download(url, savePath);
        if (listener == null) {
            return;
        }
        if (file != null) {
            listener.onDownload(true, file.getAbsolutePath());
        } else {
            listener.onDownload(false, "download failed: " + url);
        }
    }
}
