package com.fenvolin.lib.im.ui.wechatmsg;

/**
 * 微信小程序通道来的顾客的聊天
 */
public class WeChatAppFragment extends WeChatFragment {

    @Override
    protected int getWeChatConversationType() {
        return IMWeChatConversation.CONVERSATION_TYPE_APP;
    }
}
