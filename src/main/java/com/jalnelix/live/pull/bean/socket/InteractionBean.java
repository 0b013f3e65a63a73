/*
 * Socket message for one interaction, carrying sender details, content and type together with the
 * live access, like and online counts. Unlike the response beans it extends no base class and is
 * only Serializable.
 */
package com.jalnelix.live.pull.bean.socket;

import java.io.Serializable;

/**
 * 互动消息
 */
public class InteractionBean implements Serializable {
    /**
     * String fields start empty rather than null, so printing or comparing them works before a
     * message fills them.
     */
    public String content = "";
    public int accessNum; // 访问数
    /**
     * A String here, while ReqRecordInteractionBean holds the live ID as int, so passing it across
     * needs a parse.
     */
    public String liveId = "";
    public String userId = "";
    public String userName = "";
    public String userPic = "";
    /**
     * Plain int; the shown code assigns no meaning to particular values.
     */
    public int type; // 消息类型
    public int favourNum;   // 点赞数
    public int onlineNum;   // 在线人数

    @Override
    public String toString() {
        // Prints content after the user fields, not in declaration order.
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
