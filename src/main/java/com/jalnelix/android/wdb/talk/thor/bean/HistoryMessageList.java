package com.jalnelix.android.wdb.talk.thor.bean;

import com.jalnelix.android.wdb.talk.conversation.message.Message;

import java.io.Serializable;
import java.util.List;

/**
 * An older page of a chat's messages: all messages now held, the ones this page added, and
 * whether it is the first page (then the list is shown from its end).
 */
public class HistoryMessageList implements Serializable {
    public List<Message> allMessages;
    public List<Message> changeMessages;
    public boolean isFirstPage;
}
