package com.fenvolin.lib.im;

/**
 * 交给宿主的会话句柄（IMHelper.getIMConversation）
 */
public class IMConversationAgaent {

    private final IMConversation mConversation;

    public IMConversationAgaent(IMConversation conversation) {
        mConversation = conversation;
    }

    public IMConversation getConversation() {
        return mConversation;
    }
}
