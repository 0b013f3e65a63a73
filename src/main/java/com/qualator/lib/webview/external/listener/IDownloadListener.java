package com.qualator.lib.webview.external.listener;

/**
 * A download the page starts.
 */
public interface IDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
