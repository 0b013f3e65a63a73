package com.jalnelix.android.wdb.talk.link.protocol;

/**
 * Who sent a talk message: user id, name, head picture, identity code and extra data.
 */
public class SenderInfo {
    public String userId;
    public String userName;
    public String userHeadUrl;
    public int identify;
    public String userExtra;

    public String printContent() {
        return userId + ":" + userName + ":" + identify;
    }
}
