/*
 * Throttles per-part byte progress to about one report every 100 ms and computes an interval speed
 * for each report. On a final update it marks the part complete, increments the completedParts
 * counter shared by all parts, and reports overall progress as completed parts over partCount.
 * Last report time and byte count belong to this part only. Reports go straight to the callback,
 * or through MainThreadRunner when the callback is a WDUIThread and the caller is off the main
 * thread.
 */
package com.jalnelix.android.lib.protocol.download;

import android.os.Looper;

import com.jalnelix.android.lib.client.core.progress.ProgressListener;

class PartProgressListener implements ProgressListener {

    final long startTimeMillis;

    /**
     * Zero means nothing has been reported yet; the speed calculation then measures from
     * startTimeMillis instead.
     */
    long lastReportTimeMillis;

    long lastDownloadedBytes;

    final long contentLength;

    final long startOffset;

    final PartDownloadCallback partCallback;

    PartProgressListener(PartDownloadCallback partCallback, long startTimeMillis, long contentLength, long startOffset) {
        this.partCallback = partCallback;
        this.startTimeMillis = startTimeMillis;
        this.contentLength = contentLength;
        this.startOffset = startOffset;

        // initial
        this.lastReportTimeMillis = 0;
        this.lastDownloadedBytes = 0;
    }

    @Override
    public void onProgressChanged(long downloadedBytes, long totalBytes, float done) {
        if (this.partCallback.callback == null) {
            return;
        }

        // An update with all three values set to -1 is ignored entirely.
        if (downloadedBytes == -1
                && totalBytes == -1
                && done == -1.0f) {
            return;
        }

        // A final update, where downloaded equals total or done is at least 1, bypasses the 100 ms
        // throttle, so the last progress is reported.
        long timeMillis = System.currentTimeMillis();

        // 每100ms回调一次UI
        if (timeMillis - this.lastReportTimeMillis >= 100
                || downloadedBytes == totalBytes
                || done >= 1.0f) {
            // Milliseconds since the last report (or the part start before the first report),
            // raised to 1 when zero. For example, 300000 bytes over 2700 ms reports 111111 per
            // second.
            long delta = timeMillis - (this.lastReportTimeMillis == 0 ? this.startTimeMillis : this.lastReportTimeMillis);
            delta = delta == 0 ? 1 + delta : delta;
            long speed = (downloadedBytes - this.lastDownloadedBytes) * 1000 / delta;

            if (this.partCallback.callback != null) {
                if (this.partCallback.callback instanceof WDUIThread) {
                    if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                        this.partCallback.callback.onPartDownloadProgress(this.partCallback.partIndex, downloadedBytes, totalBytes, done, speed);
                    } else {
                        MainThreadRunner.post(new ProgressPostRunnable(PartProgressListener.this, downloadedBytes, totalBytes, done, speed));
                    }
                } else {
                    this.partCallback.callback.onPartDownloadProgress(this.partCallback.partIndex, downloadedBytes, totalBytes, done, speed);
                }
            }

            // Reads the clock again instead of reusing timeMillis, so time spent in the callback
            // is left out of the next interval.
            this.lastReportTimeMillis = System.currentTimeMillis();
            this.lastDownloadedBytes = downloadedBytes;
        }

        // On completion, speed is contentLength over the whole seconds since the part started,
        // rounded down and raised to at least 1; for example, 5000000 bytes in 2.9 s gives delta 2
        // and speed 2500000.
        if (downloadedBytes == totalBytes
                || done >= 1.0f) {
            long delta = (System.currentTimeMillis() - this.startTimeMillis) / 1000;
            delta = delta == 0 ? 1 + delta : delta;
            long speed = this.contentLength / delta;

            // part download success!
            this.partCallback.completedParts.incrementAndGet();

            if (this.partCallback.callback != null) {
                if (this.partCallback.callback instanceof WDUIThread) {
                    if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                        // part download success!
                        this.partCallback.callback.onPartSuccess(this.partCallback.partIndex, this.partCallback.file, this.startOffset, this.contentLength);
                        float progress = (float) (this.partCallback.completedParts.get() * 1.0 / this.partCallback.partCount);
                        this.partCallback.callback.onDownloadProgress(this.partCallback.partIndex, this.partCallback.partCount, progress, speed);
                    } else {
                        MainThreadRunner.post(new PartSuccessPostRunnable(this, speed));
                    }
                } else {
                    // part download success!
                    this.partCallback.callback.onPartSuccess(this.partCallback.partIndex, this.partCallback.file, this.startOffset, this.contentLength);
                    float progress = (float) (this.partCallback.completedParts.get() * 1.0 / this.partCallback.partCount);
                    this.partCallback.callback.onDownloadProgress(this.partCallback.partIndex, this.partCallback.partCount, progress, speed);
                }
            }

        }
    }

}
