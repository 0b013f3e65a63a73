package com.fenvolin.download;

import com.jalnelix.android.lib.protocol.download.WDDownload;

import java.io.File;

/**
 * Downloads on the calling thread; returns the saved file, or null when the download failed.
 */
class SyncFileDownloader {

    File download(String url, String savePath) {
        if (url == null || savePath == null) {
            return null;
        }
        File file = new File(savePath);
        try {
            boolean ok = WDDownload.getInstance().singleDownloadSync(url, file);
            return ok && file.exists() ? file : null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
