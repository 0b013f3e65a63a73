/*
 * Reuses TaskListCardHolder's layout setup and binding unchanged for sent task-list messages; only
 * the annotation differs, marking send = true.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;

@MessageHolderAnnotation(event = EventCardMsgEvent.class,
        messageType = MessageType.TASK_LIST,
        send = true)
public class TaskListSendCardHolder extends TaskListCardHolder {

    public TaskListSendCardHolder(View itemView) {
        super(itemView);
    }
}
