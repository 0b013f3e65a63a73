// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
    @Override
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
