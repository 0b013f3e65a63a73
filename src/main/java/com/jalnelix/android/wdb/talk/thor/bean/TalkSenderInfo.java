package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * The sender of a group message: identify is their role in the group (9999 the master).
 */
public class TalkSenderInfo implements Serializable {
    public String userId;
    public String userName;
    public String userHeadUrl;
    public Integer identify;
    public String userExtra;
}
