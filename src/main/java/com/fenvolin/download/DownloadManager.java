package com.fenvolin.download;

/**
 * Background downloads on any network, through FileDownloadManager.
 */
public final class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(String url, String savePath, DownloadCallback callback) {
        FileDownloadManager.getInstance().downloadFile(url, savePath, DownloadOption.ALL, callback);
    }
}
