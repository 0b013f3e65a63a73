/*
 * Holds a group-list response: the groups, a separate top list, records of deleted groups, and
 * cursor and time values. GroupInfo entries are compared by group id alone.
 */
package com.fenvolin.lib.im.request.http.bean.group;

import java.util.ArrayList;
import java.util.List;

public class GetGroupListResponse {
    public long bubbleGroupCursor;
    public long clearAllUnreadTime;
    public List<GroupInfoDeleteBean> deleteList;
    public List<GroupInfo> groupList;
    public String time;
    public List<GroupInfo> topList;

    public static class GroupInfoDeleteBean {
        public String deleteTime;
        public String groupId;
        public String uid;
    }

    public static class GroupInfo {
        public int announcementTop;
        public String atMessage;
        public int atType;
        public String extend;
        public String groupHeadImg;
        public String groupId;
        public String groupName;
        public int groupStatus;
        public int groupType;
        public String hostShopId;
        public int identity;
        public String imAnnouncement;
        public LastMessage lastMessage;
        public String lastMessageSenderName;
        public long lastReadMessageId;
        public int memberCount;
        public int memberStatus;//是否在群
        public int messageRemind;
        public ArrayList<String> portraitList;
        public int topType;
        public int unreadCount;

        /**
         * Two GroupInfo objects are equal when their groupId strings match, whatever the other
         * fields hold, so sets and map keys keep one entry per group id. groupId must not be null
         * on this object, because it is dereferenced.
         */
        @Override
		public boolean equals(Object o) {
			if(o instanceof GroupInfo) {
				return this.groupId.equals(((GroupInfo)o).groupId);
			} else {
				return false;
			}
		}

		/**
		 * Hashes only groupId to stay consistent with equals; a null groupId throws here.
		 */
		@Override
		public int hashCode() {
			return this.groupId.hashCode();
		}
    }

    public static class LastMessage {
        public String detail;
        public String fromUid;
        public String gid;
        public String msgData;
        public int msgMediaType;
        public int msgType;
        public String msgid;
        public String servMsgid;
        public String time;
        public String userData;
    }
}
