package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;

/**
 * 收到的投票卡片：按通用卡片显示（图、标题、副标题），点击打开卡片链接
 */
@MessageHolderAnnotation(event = CommonCardMsgEvent.class, messageType = MessageType.VOTE, send = false)
public class VoteReceiveMessageHolder extends DefaultCardReceiveMessageHolder {

    public VoteReceiveMessageHolder(View itemView) {
        super(itemView);
    }
}
