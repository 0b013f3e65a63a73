package com.fenvolin.lib.im.ui.wechatmsg;

import android.os.Bundle;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.ui.ChatFragment;

/**
 * 微信公众号通道来的顾客的聊天
 */
public class WeChatFragment extends ChatFragment {

    /**
     * 会话的微信通道类型
     */
    protected int getWeChatConversationType() {
        return IMWeChatConversation.CONVERSATION_TYPE_PUBLIC;
    }

    @Override
    protected IMConversation createConversation(Bundle args) {
        return IMConversationManager.forceCreateWeChatConversation(mToUid, getWeChatConversationType());
    }
}
