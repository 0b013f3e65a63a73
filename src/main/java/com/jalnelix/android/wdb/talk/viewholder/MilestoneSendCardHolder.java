/*
 * Registers the milestone card for messages the user sends (send = true) and reuses every layout
 * and binding step of MilestoneCardHolder unchanged.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;

/**
 * 里程碑卡片（自己发的消息样式）。
 */
@MessageHolderAnnotation(send = true, messageType = MessageType.MILESTONE, event = EventCardMsgEvent.class)
public class MilestoneSendCardHolder extends MilestoneCardHolder {

    public MilestoneSendCardHolder(View itemView) {
        super(itemView);
    }
}
