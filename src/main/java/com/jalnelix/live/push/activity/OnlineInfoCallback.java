package com.jalnelix.live.push.activity;

import com.jalnelix.live.push.bean.socket.OnlineInfoBean;
import com.jalnelix.stompbridge.internal.StompClient;

/**
 * The room's counts: viewers online and likes.
 */
final class OnlineInfoCallback extends StompClient.SubscribeCallback<OnlineInfoBean> {
    private final PushStreamActivity activity;

    OnlineInfoCallback(PushStreamActivity activity, Class<OnlineInfoBean> type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onMessage(OnlineInfoBean message) {
        if (message != null && !activity.destroyed) {
            activity.infoText.setText(message.onlineNum + "人在线 " + message.favourNum + "赞");
        }
    }
}
