/*
 * Delivers a part's success on the main thread: reports the written range (start offset and
 * length), then overall progress with the speed computed before posting.
 */
package com.jalnelix.android.lib.protocol.download;

class PartSuccessPostRunnable implements Runnable {

    final PartProgressListener listener;

    final long speed;

    PartSuccessPostRunnable(PartProgressListener listener, long speed) {
        this.listener = listener;
        this.speed = speed;
    }

    @Override
    public void run() {
        // in UI thread
        // part download success!
        this.listener.partCallback.callback.onPartSuccess(this.listener.partCallback.partIndex, this.listener.partCallback.file, this.listener.startOffset, this.listener.contentLength);

        // The counter is read when this runs, not when it was posted, so it may already include
        // parts that finished in between.
        float progress = (float) (this.listener.partCallback.completedParts.get() * 1.0 / this.listener.partCallback.partCount);
        this.listener.partCallback.callback.onDownloadProgress(this.listener.partCallback.partIndex, this.listener.partCallback.partCount, progress, speed);
    }
}
