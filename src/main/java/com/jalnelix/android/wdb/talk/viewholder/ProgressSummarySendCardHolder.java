/*
 * Registers the same progress-summary card layout and binding for PROGRESS_SUMMARY messages with
 * send set to true; only the annotation differs from its parent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;

import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;

/**
 * 发送的进度卡片消息
 */
@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.PROGRESS_SUMMARY, send = true)
public class ProgressSummarySendCardHolder extends ProgressSummaryCardHolder {

    public ProgressSummarySendCardHolder(View view) {
        super(view);
    }

}
