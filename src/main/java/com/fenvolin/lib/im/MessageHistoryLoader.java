package com.fenvolin.lib.im;

/**
 * 一个会话的历史消息分页加载（每页 progressState.PAGE_SIZE 条），交给 progressState
 */
public class MessageHistoryLoader {

    public interface LoadCallback extends progressState.LoadMessageCallback {
    }

    public static void loadHistoryMessages(IMConversation conversation, int direction, LoadCallback callback) {
        progressState.loadMessages(conversation, direction, callback);
    }
}
