package com.fenvolin.lib.im.request.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the recent contacts: the changed contacts, the pinned, deleted, special, modified and
 * customised (folder) entries, the sub-account entry, and the time to ask from next.
 */
public class RecentContactListBean implements Serializable {
    public Long time;
    public Long clearAllUnreadTime;
    public List<ContactBean> contacts;
    public List<ContactBean> topContacts;
    public List<ContactBean> delContacts;
    public List<ContactBean> specialContacts;
    public List<ContactBean> modifyContacts;
    public List<ContactBean> customizedContacts;
    public ContactBean subAccountMessage;

    /**
     * One contact: relationType 1 pins it; deleteFlag 1 removes it; friendType 1 is a friend;
     * markUnread 1 is marked unread by the user; remindFlag, clearUnreadTime, lastMsgSenderName
     * and contactsCount describe a folder entry.
     */
    public static class ContactBean implements Serializable {
        public Long uid;
        public String realUid;
        public String name;
        public String headImg;
        public String sid;
        public String buyerId;
        public String udcName;
        public String shopName;
        public String firstSellerName;
        public long firstSellerUid;
        public int fromSource;
        public int userSourceType;
        public Integer type;
        public String exInfo;
        public Integer relationType;
        public Integer transaction;
        public Integer unread;
        public Integer friendType;
        public Long minUnreadMsgId;
        public int markUnread;
        public int deleteFlag;
        public int remindFlag;
        public long clearUnreadTime;
        public String lastMsgSenderName;
        public int contactsCount;
        public LastMessage lastMessage;
    }

    /** The last message of a contact. */
    public static class LastMessage implements Serializable {
        public Long msgid;
        public Long servMsgid;
        public Long fromUid;
        public Long toUid;
        public Long innerUid;
        public Integer msgType;
        public Integer msgMediaType;
        public long time;
        public String msgData;
        public String detail;
        public String userData;
        public int blockFlag;
    }
}
