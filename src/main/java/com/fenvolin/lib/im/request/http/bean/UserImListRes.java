/*
 * Plain Serializable holders for a contact-list response: a list of SubContactInfo entries and two
 * SpaceMergeContact entries, each of which may carry a TalkMessageInfo last message with its
 * TalkSenderInfo.
 */
package com.fenvolin.lib.im.request.http.bean;

import java.io.Serializable;
import java.util.List;

public class UserImListRes implements Serializable {

	public List<SubContactInfo> contactList;

	public SpaceMergeContact spaceMergeContact;

    /**
     * Has the same SpaceMergeContact shape as spaceMergeContact; only the field it arrives in
     * tells the two apart.
     */
    public SpaceMergeContact purpleChatContact;

    public static class SubContactInfo implements Serializable {

        public int discuss;
        public String groupId;//群聊id
        public String groupImg;
        public String groupName;
        public String lastMsg;
        public long lastMsgId;
        public long lastMsgTime;
        public int noDisturb;
        public int official;
        public String spaceId;

        /**
         * Each entry is a SubContactSpacialInfo label with a level, a colour and a text.
         */
        public List<SubContactSpacialInfo> specialInfoList;

        public int unReadCount;
    }

    public static class SubContactSpacialInfo implements Serializable {
        public int labelLevel;
        public String color;
        public String text;
    }

    public static class SpaceMergeContact implements Serializable {
        /**
         * Boxed, so unlike the int fields in this class it can hold null.
         */
        public Integer groupId;

        public String headImg;

        public int innerGroupCount;

        public TalkMessageInfo lastMessage;

        public String name;
        public int noDisturb;
        public String tagImg;
        public long uid;
        public int unreadCnt;
    }

    /**
     * Last-message snapshot held in SpaceMergeContact.lastMessage; body, detail and extra are kept
     * as raw strings.
     */
    public static class TalkMessageInfo implements Serializable {
        public long clientMsgId;
        public String msgBody;
        public String msgDetail;
        public String msgExtra;

        public long msgTime;

        public int msgType;
        public TalkSenderInfo senderInfo;
        public long serverMsgId;
    }

    public static class TalkSenderInfo implements Serializable {

        public int identify;
        public String userExtra;
        public String userHeadUrl;
        public String userId;
        public String userName;
    }
}
