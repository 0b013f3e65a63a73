/*
 * Binds GENERAL_CARD messages with send = true using the layout, text fallback and button handling
 * inherited unchanged from GeneralCardHolder.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;

@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.GENERAL_CARD,
        send = true)
public class GeneralSendCardHolder extends GeneralCardHolder {
    public GeneralSendCardHolder(View itemView) {
        super(itemView);
    }
}
