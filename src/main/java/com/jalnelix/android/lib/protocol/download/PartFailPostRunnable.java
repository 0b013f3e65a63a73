/*
 * Runs on the main thread after PartDownloadCallback.onFail posts it, passing the same throwable
 * first to onPartFail and then to onFail.
 */
package com.jalnelix.android.lib.protocol.download;

class PartFailPostRunnable implements Runnable {

    final PartDownloadCallback partCallback;

    final Throwable t;

    PartFailPostRunnable(PartDownloadCallback partCallback, Throwable t) {
        this.partCallback = partCallback;
        this.t = t;
    }

    @Override
    public void run() {
        // in UI thread
        this.partCallback.callback.onPartFail(this.partCallback.partIndex, this.t);
        this.partCallback.callback.onFail(this.t);
    }

}
