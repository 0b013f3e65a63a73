package com.fenvolin.qualator.buyer.model.box;

import java.util.ArrayList;

public class MessageList {
    //当前时间
    public long lastReqTime;
    //消息ID范围
    public int scopeId;

    /**
     * Null until assigned. Unlike MsgListResponse.imContacts, it has no empty default.
     */
    public ArrayList<Message> messageInfos;

}
