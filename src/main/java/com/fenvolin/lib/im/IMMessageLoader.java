package com.fenvolin.lib.im;

/**
 * Loads the next page of a conversation's messages from the local store into the conversation:
 * older ones to its top, or newer ones to its bottom. Pages are progressState's size.
 */
public class IMMessageLoader {

    /**
     * @param pageSize   at most one page of progressState.PAGE_SIZE is loaded per call
     * @param older      true for the page before the first message held, false for newer ones
     * @param addToPanel the page goes into the conversation (progressState always adds it)
     */
    public static void loadMessages(IMConversation conversation, int pageSize, boolean older, boolean addToPanel,
                                    progressState.LoadMessageCallback callback) {
        if (conversation == null || pageSize <= 0 || !addToPanel) {
            return;
        }
        progressState.loadMessages(conversation, older ? 0 : 1, callback);
    }
}
