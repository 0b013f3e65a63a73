/*
 * Handles sent activity-status cards: the annotation registers it with send true, and all view
 * setup and binding come from ActivityStatusCardHolder unchanged.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;

@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.ACTIVITY_STATUS, send = true)
public class ActivityStatusSendCardHolder extends ActivityStatusCardHolder {

    public ActivityStatusSendCardHolder(View itemView) {
        super(itemView);
    }
}
