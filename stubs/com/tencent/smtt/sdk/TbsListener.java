// Stand-in for the X5 WebView SDK (com.tencent.smtt): hears of X5 core download and install (none happen on the system core).
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
