package com.fenvolin.qualator.buyer.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Replies that other pages send back through a Messenger, such as the login page's message once
 * the user has logged in (AccountStore.login).
 */
public class MessageHelper {

    /**
     * Hands each message on as its what, the "info" text of its data and its object.
     */
    public abstract static class BaseHandler extends Handler {
        public BaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.what, msg.peekData() == null ? null : msg.peekData().getString("info"), msg.obj);
        }

        public abstract void onMessage(int what, String info, Object data);
    }
}
