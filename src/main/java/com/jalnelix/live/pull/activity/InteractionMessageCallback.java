package com.jalnelix.live.pull.activity;

import com.jalnelix.live.pull.bean.socket.InteractionBean;
import com.jalnelix.stompbridge.internal.StompClient;

/**
 * The room's broadcast messages: a comment (type 1) scrolls into the comment list; each message
 * carries the room's like count and viewers online, which are shown.
 */
final class InteractionMessageCallback extends StompClient.SubscribeCallback<InteractionBean> {
    private final PullStreamActivity activity;

    InteractionMessageCallback(PullStreamActivity activity, Class<InteractionBean> type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onMessage(InteractionBean message) {
        if (message == null || activity.isFinishing()) {
            return;
        }
        if (message.type == 1) {
            activity.interactionAdapter.addItem(message);
            activity.interactionRecyclerView.scrollToPosition(activity.interactionAdapter.getItemCount() - 1);
        }
        activity.favourNum.setText(activity.formatCount(message.favourNum));
        activity.liveInfo.setText(activity.formatCount(message.onlineNum) + "人在线");
    }
}
