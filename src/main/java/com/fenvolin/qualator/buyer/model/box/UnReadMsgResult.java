package com.fenvolin.qualator.buyer.model.box;

import java.util.ArrayList;

public class UnReadMsgResult {
    /**
     * Null until assigned, not an empty list.
     */
    public ArrayList<MessageCount> messageCountList;
}
