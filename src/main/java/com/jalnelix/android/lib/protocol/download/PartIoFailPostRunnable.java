/*
 * Main-thread half of the write-failure path in PartDownloadCallback.onSuccess: reports the
 * IOException for this part, then a new generic IOException telling the receiver to cancel every
 * part.
 */
package com.jalnelix.android.lib.protocol.download;

import java.io.IOException;

class PartIoFailPostRunnable implements Runnable {

    final PartDownloadCallback partCallback;

    final IOException ioException;

    PartIoFailPostRunnable(PartDownloadCallback partCallback, IOException ioException) {
        this.partCallback = partCallback;
        this.ioException = ioException;
    }

    @Override
    public void run() {
        // in UI thread
        this.partCallback.callback.onPartFail(this.partCallback.partIndex, this.ioException);
        this.partCallback.callback.onFail(new IOException("part failed, you need to cancel all part"));
    }
}
