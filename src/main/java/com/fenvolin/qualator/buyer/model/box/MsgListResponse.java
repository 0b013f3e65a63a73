package com.fenvolin.qualator.buyer.model.box;

import java.util.ArrayList;
import java.util.List;

public class MsgListResponse {

    /**
     * Starts as an empty list, so it is non-null unless it is replaced with null.
     */
    public List<MessageInfo> imContacts = new ArrayList<MessageInfo>();

    public int unReadNum;

    public int newUnReadNum;

    public int temporaryCount;

    public long serverTime;

    public long timestamp;

}
