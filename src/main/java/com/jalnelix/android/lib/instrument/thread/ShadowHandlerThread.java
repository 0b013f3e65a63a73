package com.jalnelix.android.lib.instrument.thread;

import android.os.HandlerThread;

/**
 * HandlerThread factories whose thread names carry the caller's postfix (see {@link ShadowThread}).
 */
public class ShadowHandlerThread {

    public static HandlerThread newHandlerThread(String name, String postfix) {
        return new HandlerThread(ShadowThread.makeThreadName(name, postfix));
    }

}
