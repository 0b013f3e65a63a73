/*
 * Runs a FrameWorker on the thread of the given Looper by turning each request method into a
 * message. MSG_FLUSH drives the work: each time it is handled it calls worker.step() and posts
 * itself again while step() returns true. The prepare, seek and MSG_STEP paths start that loop
 * only when no MSG_FLUSH is queued, so only one loop runs at a time.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import framework.util2.Logger2;

public class CodecMessageHandler<T extends FrameWorker> extends Handler{

    private final static int MSG_PREPARE = 1;

    private final static int MSG_FLUSH = 2;

    private final static int MSG_START = 3;

    private final static int MSG_STEP = 4;

    private final static int MSG_SEEK = 5;

    private final static int MSG_QUIT = 6;

    private T worker;

    public CodecMessageHandler(Looper looper, T worker) {
        super(looper);
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_PREPARE: {
                    if (worker.needsFill() && !hasMessages(MSG_FLUSH)) {
                        sendEmptyMessage(MSG_FLUSH);
                    }
                }
                break;
                case MSG_FLUSH: {
                    // Reposting puts the next step at the back of the queue, so seek, start and
                    // quit requests run between steps.
                    boolean retry = worker.step();
                    if (retry) {
                        sendEmptyMessage(MSG_FLUSH);
                    }
                }
                break;
                case MSG_START: {
                    worker.start();
                }
                break;
                case MSG_SEEK: {
                    // The value arrives as the boxed Long set by requestSeek.
                    long seekPos = (Long) msg.obj;
                    worker.seek(seekPos);

                    if (!hasMessages(MSG_FLUSH)) {
                        sendEmptyMessage(MSG_FLUSH);
                    }
                }
                break;
                case MSG_STEP: {
                    worker.flush();
                    if (!hasMessages(MSG_FLUSH)) {
                        sendEmptyMessage(MSG_FLUSH);
                    }
                }
                break;
                case MSG_QUIT: {
                    worker.destroy();
                    // Quitting the looper stops the handling of messages still queued, including
                    // any pending MSG_FLUSH.
                    getLooper().quit();
                }
            }
        } catch (Exception exp) {
            // Errors are logged and not rethrown; a failed MSG_FLUSH does not repost, which ends
            // the loop until another request starts it.
            Logger2.errorStack(exp);
        }
    }

    public void requestFill() {
        sendEmptyMessage(MSG_PREPARE);
    }

    public void requestFlush() {
        sendEmptyMessage(MSG_STEP);
    }

    public void requestStart() {
        sendEmptyMessage(MSG_START);
    }

    public void requestQuit() {
        sendEmptyMessage(MSG_QUIT);
    }

    public void requestSeek(long microSeconds) {
        Message msg = Message.obtain();
        msg.what = MSG_SEEK;
        msg.obj = microSeconds;
        sendMessage(msg);
    }
}
