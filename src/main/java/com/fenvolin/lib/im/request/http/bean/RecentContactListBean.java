package com.fenvolin.lib.im.request.http.bean;

import java.util.List;

/**
 * 服务端的最近会话列表：各类会话（普通、置顶、已删、特殊、有改动、定制、子账号入口），
 * 本次拉取时间与一键已读的时间
 */
public class RecentContactListBean {
    public Long time;
    public Long clearAllUnreadTime;
    public List<ContactBean> contacts;
    public List<ContactBean> topContacts;
    public List<ContactBean> delContacts;
    public List<ContactBean> specialContacts;
    public List<ContactBean> modifyContacts;
    public List<ContactBean> customizedContacts;
    public ContactBean subAccountMessage;

    public static class ContactBean {
        public Long uid;
        public String realUid;
        public String name;
        public String headImg;
        public String sid;
        public String buyerId;
        public String udcName;
        public String shopName;
        public String exInfo;
        public String firstSellerName;
        public long firstSellerUid;
        public int fromSource;
        public int userSourceType;
        public Integer type;
        /** 1 置顶 */
        public Integer relationType;
        public Integer friendType;
        /** 成交笔数 */
        public Integer transaction;
        public Integer unread;
        public Long minUnreadMsgId;
        public int markUnread;
        public int deleteFlag;
        public int remindFlag;
        public long clearUnreadTime;
        public String lastMsgSenderName;
        public int contactsCount;
        public LastMessage lastMessage;
    }

    public static class LastMessage {
        public Long msgid;
        public Long servMsgid;
        public Long fromUid;
        public Long toUid;
        public Long innerUid;
        public Long time;
        public Integer msgType;
        public Integer msgMediaType;
        public String msgData;
        public String detail;
        public String userData;
        public int blockFlag;
    }
}
