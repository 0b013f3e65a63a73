/*
 * Serializable holder for one message-list update: the full list, the changed subset, and whether
 * the view should scroll to the first item.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import com.jalnelix.android.wdb.talk.conversation.message.Message;

import java.io.Serializable;
import java.util.List;

public class LiveMessageList implements Serializable{
    public List<Message> allMessages;
    public List<Message> changeMessages;
    public boolean scrollToFirst;

    @Override
    public String toString() {
        // Logs list sizes, not their contents, and prints 0 for a null list.
        return "LiveMessageList{" +
                "allMessages=" + (allMessages != null?allMessages.size():0) +
                ", changeMessages=" + (changeMessages != null?changeMessages.size():0) +
                ", scrollToFirst=" + scrollToFirst +
                '}';
    }
}
