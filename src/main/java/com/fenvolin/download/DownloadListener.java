package com.fenvolin.download;

/**
 * Told once a download ends: whether it worked, and the saved file's path (or why it failed).
 */
public interface DownloadListener {
    void onDownload(boolean result, String pathOrMessage);
}
