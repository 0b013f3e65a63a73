package com.jalnelix.android.wdb.talk.thor.bean;

/**
 * One group message as the server holds it now (to see whether it was recalled).
 */
public class MessageDetailBean extends TalkMessageInfo {
    public String groupId;
}
