package com.jalnelix.wdupdate.lib.download.listener;

/**
 * The four states of a download a screen follows.
 */
public interface DownloadStateListener {
    void onStartUp();

    void onProgress();

    void onSuccess();

    void onError();
}
