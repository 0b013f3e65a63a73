package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

public class MessageArea implements Serializable{

    /**
     * A byte, so ids outside -128 to 127 cannot be held.
     */
    public byte areaId;

    public String msgName;

    public String msgLogo;

    public String msgNote;

    public String areaJumpUrl;

    public int unReadMsgNum;

    public long time;
}
