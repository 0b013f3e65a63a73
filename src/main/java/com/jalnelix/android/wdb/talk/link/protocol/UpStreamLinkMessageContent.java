package com.jalnelix.android.wdb.talk.link.protocol;

/**
 * Content the app sends: assign fills it from the object to send and says whether it could.
 */
public abstract class UpStreamLinkMessageContent extends LinkMessageContent {

    public abstract boolean assign(Object obj);
}
