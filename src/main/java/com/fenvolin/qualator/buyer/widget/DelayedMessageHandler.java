package com.fenvolin.qualator.buyer.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler whose messages are just a what code, handled by its callback.
 */
public class DelayedMessageHandler extends Handler {

    public DelayedMessageHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public boolean sendMessage(int what) {
        return sendEmptyMessage(what);
    }

    public boolean sendMessageDelayed(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }
}
