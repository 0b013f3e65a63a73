package com.jalnelix.android.wdb.talk.link.protocol;

/**
 * Content pushed by the server: consuming it applies it to the conversations, on the main thread
 * when consumInMainThread says so.
 */
public abstract class DownStreamLinkMessageContent extends LinkMessageContent {

    public boolean consumInMainThread() {
        return false;
    }

    public abstract void consumMessage();
}
