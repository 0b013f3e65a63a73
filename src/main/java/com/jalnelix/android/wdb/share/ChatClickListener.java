package com.jalnelix.android.wdb.share;

import com.fenvolin.lib.im.IMConversation;

/**
 * 分享框里点了最近聊天的某个会话。
 */
public interface ChatClickListener {
    void onChatClick(IMConversation conversation);
}
