package com.fenvolin.lib.im.extension;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.ui.MessageAdapter;

/**
 * 聊天列表里一种消息的视图：newView 建视图，bindView 填数据
 */
public abstract class AbsMsgItemViewProxy {

    protected MessageAdapter mAdapter;

    protected boolean isSubAccountChat;

    protected boolean isWeChat;

    protected boolean isLiveGroup;

    public AbsMsgItemViewProxy(MessageAdapter adapter) {
        this.mAdapter = adapter;
    }

    public abstract View newView(Context context, IMMessage message, ViewGroup parent, int position);

    public abstract void bindView(Context context, IMMessage message, View view, int position);

    /**
     * 消息曝光；需要上报的消息类型覆写
     */
    public void reportMessageCPM(Context context, IMMessage message) {
    }

    public void setSubAccountChat(boolean subAccountChat) {
        isSubAccountChat = subAccountChat;
    }

    public void setWeChat(boolean weChat) {
        isWeChat = weChat;
    }

    public void setLiveGroup(boolean liveGroup) {
        isLiveGroup = liveGroup;
    }
}
