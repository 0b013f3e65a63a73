package com.fenvolin.lib.im;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.lib.im.notify.IMNotificationManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.chatdb.ChatDbSchema;
import melrelor.imdb.ImStorage;

/**
 * 最近联系人 数据管理类
 */
public class IMRecentContactManager {
    /**
     * Cache keyed by uid. Entries are updated in place via copyFrom, so objects already handed out
     * see later changes.
     */
    private static Map<Long, IMRecentContact> recentContactMap = new ConcurrentHashMap<>();


    public static boolean saveRecentContact(IMRecentContact rc) {
        if (null == rc) {
            return true;
        }
        ImLog.logRecent("update rct:" + rc.toString());
        cacheRecentContact(rc);
        // These four ids are cached but never written to storage, and always report success.
        if (rc.uid == 8000000000000000000L
                || rc.uid == 7800000000000000000L
                || rc.uid == 7810000000000000000L
                || rc.uid == 7900000000000000000L) {
            return true;
        }
        List<IMRecentContact> list = new ArrayList<>();
        list.add(rc);
        return ImStorage.hasRecords(list);
    }

    public static boolean saveRecentContacts(List<IMRecentContact> list) {
        if (null != list && !list.isEmpty()) {
            ImLog.logRecent("server::request contact list:server give rct id:" + joinUids(list));
            cacheRecentContacts(list);
            return ImStorage.saveRecords(list, true);
        }
        return true;
    }

    private static String joinUids(List<IMRecentContact> list) {
        StringBuilder builder = new StringBuilder("");
        if (null != list && !list.isEmpty()) {
            for (IMRecentContact tmpContact : list) {
                builder.append(tmpContact.uid);
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public static void cacheRecentContact(IMRecentContact recentContact) {
        // containsKey and get are separate calls, so the null branch covers an entry removed
        // between them. An existing entry is updated in place rather than replaced.
        if (recentContactMap.containsKey(recentContact.uid)) {
            IMRecentContact imRecentContact = recentContactMap.get(recentContact.uid);
            if (null != imRecentContact) {
                imRecentContact.copyFrom(recentContact);
            } else {
                recentContactMap.put(recentContact.uid, recentContact);
            }
        } else {
            recentContactMap.put(recentContact.uid, recentContact);
        }
    }

    public static void cacheRecentContacts(List<IMRecentContact> list) {
        if (null != list && list.size() > 0) {
            for (IMRecentContact recentContact : list) {
                IMRecentContact imRecentContact = recentContactMap.get(recentContact.uid); // 从map中
                if (null != imRecentContact) {
                    imRecentContact.copyFrom(recentContact);
                } else {
                    recentContactMap.put(recentContact.uid, recentContact);
                }
            }
        }
    }

    public static IMRecentContact getRecentContact(long uid) {

        return recentContactMap.get(uid);
    }


    /**
     * A saved message that changes no relation: the contact keeps the source it already has.
     */
    public static IMRecentContact updateOnMessageSaved(long uid, int chatType, IMMessage message) {
        IMRecentContact known = recentContactMap.get(uid);
        return updateOnMessageSaved(uid, chatType, message, 0, known == null ? 0 : known.mUserSourceType, false);
    }

    /**
     * Cache first, storage second. A friendRelation of 1 is applied on a storage load even without
     * overWrite. Otherwise the relation changes only when it is above 0 and overWrite is set.
     */
    public static IMRecentContact updateOnMessageSaved(long uid, int chatType, IMMessage message, int friendRelation, int source, boolean overWrite) {
        ImLog.logRecent("server::receive chat message listener:server give rct id:" + uid);
        IMRecentContact recentContact = recentContactMap.get(uid);  // 从内存缓存中

        if (null == recentContact) { // 如果内存缓存中没有，则从db中
            recentContact = ImStorage.findRecord(uid, chatType);
            if (friendRelation == 1) {
                recentContact.mUserFriendRelation = friendRelation;
            }
        }

        boolean isReceived = message.mMsgDirect == 2;
        if (isReceived) {
            int sourceFrom = message.getUserDataIntExt("contact_source_type");
            // A received message without contact_source_type takes it from source: 2 becomes 4 and
            // 3 stays 3. Any other source leaves mConsultSourceFrom unchanged.
            if (sourceFrom == 0) {
                if (source == 2) {
                    sourceFrom = 4;
                } else if (source == 3) {
                    sourceFrom = 3;
                }
            }
            if (sourceFrom != 0) {
                recentContact.mConsultSourceFrom = sourceFrom;
            }
            recentContact.mUserSourceType = source;
        }
        recentContact.mChatType = chatType;
        if (recentContact.mLastMsgId != message.mMsgID) {
            recentContact.mLastMsgId = message.mMsgID;
            recentContact.mRcLastMessage = message;
        }


        if (friendRelation > 0 && overWrite) {
            recentContact.mUserFriendRelation = friendRelation;
        }
        saveRecentContact(recentContact);

        return recentContact;
    }

    public static IMRecentContact loadRecentContact(long uid, int chatType) {
        IMRecentContact tmpRecentContact = recentContactMap.get(uid);
        // A cached entry with a positive mLastMsgId is returned without touching storage.
        if (null != tmpRecentContact && tmpRecentContact.mLastMsgId > 0) {
            return tmpRecentContact;
        }
        IMRecentContact recentContact = ImStorage.findRecord(uid, chatType);
        if (null == tmpRecentContact) {
            tmpRecentContact = recentContact;
        } else {
            // An existing cached object is refreshed in place so holders keep the same instance.
            // mChatType is then forced to the requested type.
            tmpRecentContact.copyFrom(recentContact);
        }
        tmpRecentContact.mChatType = chatType;
        if (tmpRecentContact.mLastMsgId <= 0) {
            logLoadError(tmpRecentContact.uid, "get_recent_contact");
            ImLog.logRecent("error::query rct id fail,because lastMsgId is 0:" + tmpRecentContact.uid);
            // Fallback when no last id is stored. A message found here is saved, which also caches
            // it. Otherwise the entry is only cached.
            IMMessage msg = ImStorage.getMessageById(uid, chatType);
            if (null != msg) {
                tmpRecentContact.mLastMsgId = msg.mMsgID;
                tmpRecentContact.mRcLastMessage = msg;
                saveRecentContact(tmpRecentContact);
            } else {
                // 缓存中保存该对象
                cacheRecentContact(tmpRecentContact);
            }

        } else {
            // 缓存中保存该对象
            cacheRecentContact(tmpRecentContact);
        }

        return tmpRecentContact;

    }


    public static void updateFriendRelations(Map<Long, Integer> groupFriendMap) {
        Map<Long, ContentValues> map = new HashMap<Long, ContentValues>();
        Iterator<Long> iterator = groupFriendMap.keySet().iterator();
        while (iterator.hasNext()) {
            long groupId = iterator.next();
            IMRecentContact contact = IMRecentContactManager.getRecentContact(groupId);
            if (null != contact) {
                contact.mUserFriendRelation = groupFriendMap.get(groupId);
            }
            ContentValues value = new ContentValues();
            value.put("rc_user_friend_relation", groupFriendMap.get(groupId));
            map.put(groupId, value);
        }
        ImStorage.updateGroups(map);
    }

    public static void updateReadMsgId(long groupId, long readMsgId, boolean isFromCmNotify) {
        // A zero read id from cmnotify becomes the last known server id plus one. For example,
        // last mServerMsgID 500 gives 501. Without an open conversation, getMessageTimestamp plus
        // one is used instead.
        if (readMsgId == 0 && isFromCmNotify) {
            ImLog.logInputState("readMsgId:update but is zero and from cmnotify");
            if (IMConversationManager.hasConversation(groupId)) {
                IMConversation conversation = IMConversationManager.getConversation(groupId, 0);
                IMMessage lastMsg = conversation.getLastMsg();
                if (null != lastMsg) {
                    readMsgId = lastMsg.mServerMsgID + 1;
                    ImLog.logInputState("readMsgId:update but is zero and from cmnotify memory:" + readMsgId);
                }
            } else {
                readMsgId = ImStorage.getMessageTimestamp(groupId) + 1;
                ImLog.logInputState("readMsgId:update but is zero and from cmnotify db:" + readMsgId);
            }
        }
        IMRecentContact memRecentContact = recentContactMap.get(groupId);
        if (null != memRecentContact) {
            memRecentContact.mReadMsgId = readMsgId;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("rc_user_read_msg_id", readMsgId);
        ImStorage.updateGroup(groupId, contentValues);
        IMConversationManager.notifyChatUIChange(groupId);
    }


    public static void updateFromReceivedMessage(long uid, int chatType, IMMessage newMessage) {
        IMRecentContact recentContact = loadRecentContact(uid, chatType);
        if (null == recentContact) {
            return;
        }
        // With no last id, the new message is taken unconditionally and no order check is done.
        if (recentContact.mLastMsgId <= 0) {
            logLoadError(uid, "update_rc_when_save_message");
            ImLog.logRecent("error::update rct when msg update,but rct lastMsgId is 0:" + uid);
            recentContact.mLastMsgId = newMessage.mMsgID;
            recentContact.mRcLastMessage = newMessage;
            saveRecentContact(recentContact);
            sendRefreshBroadcast();
            return;
        } else if (null == recentContact.mRcLastMessage) {
            logLoadError(uid, "update_rc_when_save_message_rcmsg");
            ImLog.logRecent("error::update rct when msg update,but rct lastMessage object is null:" + uid);
            recentContact.mRcLastMessage = ImStorage.getMessage(uid, recentContact.mLastMsgId, chatType);
        }
        if (null != recentContact.mRcLastMessage) {
            ImLog.debug("--lz-- recent serverMsgId" + recentContact.mRcLastMessage.mServerMsgID + ", lastMsgId " + recentContact.mLastMsgId);
        }
        ImLog.debug("--lz-- msg serverMsgId" + newMessage.mServerMsgID + ", msgId " + newMessage.mMsgID);
        // Replaces when the new server id is greater than or equal to the current one and the
        // local id differs, so equal server ids still replace. If the last message cannot be
        // loaded, nothing changes.
        if (null != recentContact.mRcLastMessage &&
                recentContact.mRcLastMessage.mServerMsgID <= newMessage.mServerMsgID &&
                recentContact.mLastMsgId != newMessage.mMsgID) {
            ImLog.logRecent("update rct when msg update:" + uid);
            recentContact.mRcLastMessage = newMessage;
            recentContact.mLastMsgId = newMessage.mMsgID;
            saveRecentContact(recentContact);
            sendRefreshBroadcast();
        }
    }

    public synchronized static void updateLastMessageIfNewer(long uid, int chatType, IMMessage newMessage) {
        IMRecentContact recentContact = loadRecentContact(uid, chatType);
        if (null == recentContact) {
            return;
        }
        // Uses a strict less-than on server ids, unlike updateFromReceivedMessage. It is also
        // synchronized on the class.
        if (recentContact.mLastMsgId <= 0 || null == recentContact.mRcLastMessage || recentContact.mRcLastMessage.mServerMsgID < newMessage.mServerMsgID) {
            recentContact.mLastMsgId = newMessage.mMsgID;
            recentContact.mRcLastMessage = newMessage;
            saveRecentContact(recentContact);
            sendRefreshBroadcast();
        }
    }

    public static void sendRefreshBroadcast() {
        Context ctx = IMUtils.getAppContext();
        if (null != ctx) {
            Intent intent = new Intent(IMUtils.ActionUtil.getRefreshRecentAction(ctx));
            AppUtils2.sendBroadcastSafely(ctx, intent);
        }
    }

    /**
     * Cache entries are removed before the storage delete.
     */
    public synchronized static void deleteRecentContacts(List<Long> arrayList, int chatType) {
        for (Long id : arrayList) {
            recentContactMap.remove(id);
        }
        ImStorage.deleteByIds(arrayList, chatType);
    }

    /**
     * @param uid 作用: 移除内存缓存中的数据
     */
    public synchronized static void removeRecentContact(Long uid) {
        if (recentContactMap.containsKey(uid)) {
            recentContactMap.remove(uid);
        }
    }

    public static void clearUnreadCount(long uid, int chatType) {
        IMRecentContact entry = recentContactMap.get(uid);
        if (null != entry) {
            entry.mUnreadCount = 0;
        }
        ImStorage.setFlag(uid, 0, chatType);
        IMNotificationManager.getInstance().cancelNotification(uid);
        IMContactManager.notifyUnreadCountChange();
    }

    public static void setTagUnread(long uid, boolean tag) {
        IMRecentContact entry = recentContactMap.get(uid);
        // Acts only on cached entries with chat type 0. Tagging sets the unread count to 1.
        // Untagging clears the flag but leaves the count.
        if (null != entry && entry.mChatType == 0) {
            if (tag) {
                entry.mUnreadCount = 1;
            }
            entry.tagUnread = tag;
            ContentValues values = new ContentValues();
            if (tag) {
                values.put("rc_unread_count", 1);
            }
            values.put(ChatDbSchema.RecentContactTable.COLUMN_TAG_UNREAD, tag ? 1 : 0);
            ImStorage.updateGroup(uid, values);
            ImLog.logGroup("save to db tagUnread:" + entry.tagUnread);
            IMContactManager.notifyUnreadCountChange();
        }
    }

    public static void logLoadError(long uid, String logType) {
        ImLog
                .logDBError("error when get recent contact no id or message:" + "id:"
                        + uid + ":desc:" + logType);
    }

    public static void clearCache() {
        recentContactMap.clear();
    }

}
