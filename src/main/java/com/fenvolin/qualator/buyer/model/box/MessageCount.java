package com.fenvolin.qualator.buyer.model.box;

/**
 * Entry of UnReadMsgResult.messageCountList: num for one scopeId, 0 if unset.
 */
public class MessageCount {
    public int scopeId;

    public int num;
}
