/*
 * Shows a received message whose type the client cannot render, as plain text. After the common
 * binding, the bubble is made visible and given the message's data string.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;

/**
 * 客户端不支持的消息
 */
@MessageHolderAnnotation(event = CommonCardMsgEvent.class,
        messageType = MessageType.UN_SUPPORT_TEXT,
        send = false)
public class UnSupportReceiveMessageHolder extends CommonMessageHolder {
    ConversationTextView wdb_talk_msg_content;

    public UnSupportReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_content = itemView.findViewById(R.id.wdb_talk_msg_content);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, Message message) {
        super.bindData(position, view, parent, message);

        // Visibility is set on every bind, so the bubble shows even if its layout or an earlier
        // state had hidden it.
        wdb_talk_msg_content.setVisibility(View.VISIBLE);
        wdb_talk_msg_content.setText(message.getMessageData());
    }
}
