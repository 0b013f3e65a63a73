/*
 * Declares a single no-argument notification method, onFinished, for implementers to supply.
 */
package com.jalnelix.wdupdate.lib.download;

public interface DownloadCallback {
    void onFinished();
}
