package com.jalnelix.live.push.activity;

import com.jalnelix.live.push.bean.socket.InteractionBean;
import com.jalnelix.stompbridge.internal.StompClient;

/**
 * A viewer's comment (type 1) is added to the comment list.
 */
final class CommentMessageCallback extends StompClient.SubscribeCallback<InteractionBean> {
    private final PushStreamActivity activity;

    CommentMessageCallback(PushStreamActivity activity, Class<InteractionBean> type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onMessage(InteractionBean message) {
        if (message != null && message.type == 1 && !activity.destroyed) {
            activity.interactionAdapter.addItem(message);
        }
    }
}
