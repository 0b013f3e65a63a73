/*
 * Runs a FrameSource's lifecycle on the thread of the given Looper: the request methods only post
 * messages, so begin, resume, seek, pump and finish run on that thread in the order they were
 * posted. A loop message reposts itself while pump returns true, so pumping runs between other
 * queued messages instead of blocking them. Feed, resume and seek start the loop only when none is
 * queued, which keeps them from stacking extra loops. Quit finishes the source and stops the
 * looper. Exceptions are logged and swallowed, and a throwing pump ends the loop because no repost
 * follows.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import melrelor.image.MediaLog;

public class FrameHandler<T extends FrameSource> extends Handler {

    private static final int MSG_FEED = 1;
    private static final int MSG_LOOP = 2;
    private static final int MSG_BEGIN = 3;
    private static final int MSG_RESUME = 4;
    private static final int MSG_SEEK = 5;
    private static final int MSG_QUIT = 6;
    private T target;

    public FrameHandler(Looper looper, T target) {
        super(looper);
        this.target = target;

    }

    /**
     * 在帧线程上处理开始、循环读取、恢复、跳转和退出消息
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_FEED:
                    // Feed starts pumping only when the source reports pending input; otherwise it
                    // does nothing.
                    if (target.hasPendingInput()) {
                        if (!hasMessages(MSG_LOOP)) {
                            this.sendEmptyMessage(MSG_LOOP);
                        }
                    }
                    break;
                case MSG_LOOP:
                    // A true result means more work is left, so the loop is queued behind any
                    // messages already waiting.
                    if (target.pump()) {
                        this.sendEmptyMessage(MSG_LOOP);
                    }
                    break;
                case MSG_BEGIN:
                    target.begin();
                    break;
                case MSG_RESUME:
                    target.resume();
                    if (!hasMessages(MSG_LOOP)) {
                        this.sendEmptyMessage(MSG_LOOP);
                    }
                    break;
                case MSG_SEEK:
                    // Unboxes the Long that requestSeek stored in obj.
                    long pos = (long) msg.obj;
                    target.seek(pos);
                    if (!hasMessages(MSG_LOOP)) {
                        this.sendEmptyMessage(MSG_LOOP);
                    }
                    break;
                case MSG_QUIT:
                    target.finish();
                    // Once the looper quits, any messages still queued are not handled.
                    getLooper().quit();
                    break;
            }
        } catch (Exception e) {
            MediaLog.error(e);
        }
    }

    public void requestFeed() {
        this.sendEmptyMessage(MSG_FEED);
    }


    public void requestResume() {
        this.sendEmptyMessage(MSG_RESUME);
    }


    public void requestBegin() {
        this.sendEmptyMessage(MSG_BEGIN);
    }


    public void requestQuit() {
        this.sendEmptyMessage(MSG_QUIT);
    }

    public void requestSeek(long position) {
        Message message = Message.obtain();
        message.what = MSG_SEEK;
        message.obj = position;
        this.sendMessage(message);
    }

}
