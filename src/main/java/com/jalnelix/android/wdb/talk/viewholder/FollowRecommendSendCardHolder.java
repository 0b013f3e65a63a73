/*
 * Binds FOLLOW_RECOMMEND messages with send = true using exactly the card layout, rows, follow
 * flow and rollback logic inherited from FollowRecommendCardHolder, adding nothing of its own.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;

@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.FOLLOW_RECOMMEND,
        send = true)
public class FollowRecommendSendCardHolder extends FollowRecommendCardHolder {
    public FollowRecommendSendCardHolder(View itemView) {
        super(itemView);
    }
}
