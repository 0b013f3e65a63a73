/*
 * Plain holder for one entry of a group list: group identity, membership state, unread count and a
 * GroupMsgContent summary of the last message.
 */
package com.fenvolin.lib.im.request.http.bean.group;

public class GroupListInfo {
    public String extend;
    public String groupHeadImg;
    public String groupId;
    public String groupName;
    public int groupType;
    public int identity;
    public String imAnnouncement;
    public GroupMsgContent lastMessage;
    //发送者的名字
    public String lastMessageSenderName;
    //最后一条消息的时间
    public long lastMsgTime;
    /**
     * Kept as a String here, while GroupMsgContent carries its message ids as longs.
     */
    public String lastReadMessageId;
    public int memberCount;
    public int memberStatus;//是否在群
    public int messageRemind;//消息免打扰
    public int unreadCount;
    
    public static class GroupMsgContent{
        public int msgMediaType;
        public int msgType;
        public long fromUid;
        public String msgData;
        public long msgid;
        public long servMsgid;
        
        public long time;
    }

}
