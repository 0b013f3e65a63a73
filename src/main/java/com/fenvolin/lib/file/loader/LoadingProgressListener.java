package com.fenvolin.lib.file.loader;

/**
 * Download progress in bytes; total is -1 when the size is unknown.
 */
public interface LoadingProgressListener {
    void onProgressUpdate(String url, int current, int total);
}
