package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;

/**
 * 发出的动态卡片：按通用卡片显示，并显示发送中、发送失败状态
 */
@MessageHolderAnnotation(event = CommonCardMsgEvent.class, messageType = MessageType.FEED, send = true)
public class FeedSendMessageHolder extends DefaultCardSendMessageHolder {

    public FeedSendMessageHolder(View itemView) {
        super(itemView);
    }
}
