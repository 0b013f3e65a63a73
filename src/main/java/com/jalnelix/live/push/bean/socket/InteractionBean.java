/*
 * Plain serializable holder for one interaction message in a live room. It carries the sender's
 * ids, name and picture, the text content, a numeric type, and the room's access, favour and
 * online counters. Its string fields start as empty text rather than null.
 */
package com.jalnelix.live.push.bean.socket;

import java.io.Serializable;

/**
 * 互动信息
 */

public class InteractionBean implements Serializable{
    public int accessNum;
    public String liveId = "";
    public String userId = "";
    public String userName = "";
    public String userPic = "";
    public String content = "";
    public int type;
    public int favourNum;
    public int onlineNum;

    @Override
    public String toString() {
        // Lists every field for logging, with string values in single quotes.
        return "InteractionBean{" +
                "accessNum=" + accessNum +
                ", liveId='" + liveId + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userPic='" + userPic + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", favourNum=" + favourNum +
                ", onlineNum=" + onlineNum +
                '}';
    }
}
