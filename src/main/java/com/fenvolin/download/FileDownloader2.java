package com.fenvolin.download;

import java.io.File;

/**
 * Downloads a URL to a path, in the background with a listener or on the calling thread.
 */
public interface FileDownloader2 {
    void downloadFile(String url, String savePath, DownloadListener listener);

    void downloadFile(String url, String savePath, DownloadOption option, DownloadListener listener);

    File downloadFileSync(String url, String savePath);
}
