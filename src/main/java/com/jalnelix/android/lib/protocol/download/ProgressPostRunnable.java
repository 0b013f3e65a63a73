/*
 * Carries one throttled per-part progress snapshot (bytes, total, fraction, speed) to the main
 * thread and passes it to onPartDownloadProgress with the part's index.
 */
package com.jalnelix.android.lib.protocol.download;

class ProgressPostRunnable implements Runnable {

    final PartProgressListener listener;

    /**
     * Captured when posted, so later reports do not change this one.
     */
    final long downloaded;
    final long total;
    final float fraction;
    final long speed;

    ProgressPostRunnable(PartProgressListener listener, long downloaded, long total, float fraction, long speed) {
        this.listener = listener;
        this.downloaded = downloaded;
        this.total = total;
        this.fraction = fraction;
        this.speed = speed;
    }

    @Override
    public void run() {
        // in UI thread
        this.listener.partCallback.callback.onPartDownloadProgress(this.listener.partCallback.partIndex, downloaded, total, fraction, speed);
    }
}
