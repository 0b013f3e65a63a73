/*
 * Writes one byte range of a multi-part download into the shared target file at the range's start
 * offset, and reports failures to a WDMultiDownloadCallback. Progress and per-part success are not
 * reported here but by the PartProgressListener attached to the response body, which reads
 * completedParts, partCount and file through this object. onSuccess and onFail each count
 * doneLatch down once on every path, so a thread waiting on the latch is released once per part.
 * When the callback is a WDUIThread and the current thread is not the main looper's thread,
 * failure reports are posted through MainThreadRunner instead of being called directly.
 */
package com.jalnelix.android.lib.protocol.download;

import android.os.Looper;

import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.async.Callback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

class PartDownloadCallback implements Callback {

    final WDDownloadImpl downloader;

    final File file;

    final Pattern rangePattern;

    final WDMultiDownloadCallback callback;

    final int partIndex;

    /**
     * count of finished parts
     */
    final AtomicInteger completedParts;

    final int partCount;

    /**
     * Counted down once per part, whether it succeeds or fails: in the finally block of onSuccess
     * and at the end of onFail.
     */
    final CountDownLatch doneLatch;

    PartDownloadCallback(WDDownloadImpl downloader,
                         Pattern rangePattern,
                         File file,
                         WDMultiDownloadCallback callback,
                         int partIndex,
                         AtomicInteger completedParts,
                         int partCount,
                         CountDownLatch doneLatch) {
        this.downloader = downloader;
        this.rangePattern = rangePattern;
        this.file = file;
        this.callback = callback;
        this.partIndex = partIndex;
        this.completedParts = completedParts;
        this.partCount = partCount;
        this.doneLatch = doneLatch;
    }

    @Override
    public void onSuccess(Response res) {
        FileChannel out = null;
        RandomAccessFile rac = null;
        long startOffset = 0L;
        long contentLength = 0L;
        ReadableByteChannel src = null;
        try {
            // The write position is parsed from the response by the downloader using rangePattern,
            // so each part writes into its own region of the file.
            startOffset = this.downloader.parseRangeStart(res, this.rangePattern);
            contentLength = res.getBody().contentLength();
            // Each part opens its own "rw" RandomAccessFile on the same file, which creates the
            // file if it is missing, and writes through a positioned channel rather than by
            // appending.
            rac = new RandomAccessFile(this.file, "rw");
            out = rac.getChannel();

            long startTimeMillis = System.currentTimeMillis();
            // The listener is attached before the stream is opened; part success is signalled from
            // this listener, not at the end of this method.
            res.getBody().withProgress(new PartProgressListener(PartDownloadCallback.this, startTimeMillis, contentLength, startOffset));
            src = Channels.newChannel(res.getBody().inputStream());

            out.position(startOffset);
            long written = 0;

            // 4kb buffer
            ByteBuffer buff = ByteBuffer.allocate(4096);
            // Reads to end of stream in 4 KB steps: flip exposes the filled bytes to write, clear
            // readies the buffer for the next read, and written sums the bytes the channel
            // accepted.
            while (src.read(buff) != -1) {
                buff.flip();
                written += out.write(buff);
                buff.clear();
            }

            // Flushes the file content to storage; false skips the metadata.
            out.force(false);

            if (!out.isOpen()) {
                throw new IOException("part download fail, because channel is closed");
            }

            // A body of any other size fails the part; for example, contentLength 1048576 with
            // 1040000 bytes written throws here.
            if (written != contentLength) {
                throw new IOException("part download fail, because position is not equal");
            }
        } catch (IOException ioException) {
            // Write failures report the real exception to onPartFail, then a generic exception to
            // onFail telling the receiver to cancel every part; nothing is reported when callback
            // is null.
            if (this.callback != null) {
                if (this.callback instanceof WDUIThread) {
                    // Compares thread ids to tell whether this code is already running on the main
                    // thread.
                    if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                        this.callback.onPartFail(this.partIndex, ioException);
                        this.callback.onFail(new IOException("part failed, you need to cancel all part"));
                    } else {
                        MainThreadRunner.post(new PartIoFailPostRunnable(PartDownloadCallback.this, ioException));
                    }
                } else {
                    this.callback.onPartFail(this.partIndex, ioException);
                    this.callback.onFail(new IOException("part failed, you need to cancel all part"));
                }
            }
        } finally {
            // Each resource is closed in its own try so one failing close does not skip the
            // others; the latch is counted down last, after the response is closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioException) {
                    // IGNORE
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException ioException) {
                    // IGNORE
                }
            }
            if (rac != null) {
                try {
                    rac.close();
                } catch (IOException ioException) {
                    // IGNORE
                }
            }
            if (res != null) {
                res.close();
            }
            this.doneLatch.countDown();
        }
    }

    /**
     * Request-level failure: the same throwable goes to both onPartFail and onFail, whereas the
     * write-failure path wraps it in a new exception.
     */
    @Override
    public void onFail(final Throwable t) {
        if (this.callback != null) {
            if (this.callback instanceof WDUIThread) {
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    this.callback.onPartFail(this.partIndex, t);
                    this.callback.onFail(t);
                } else {
                    MainThreadRunner.post(new PartFailPostRunnable(PartDownloadCallback.this, t));
                }
            } else {
                this.callback.onPartFail(this.partIndex, t);
                this.callback.onFail(t);
            }
        }
        this.doneLatch.countDown();
    }
}
