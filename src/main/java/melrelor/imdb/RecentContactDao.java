package melrelor.imdb;

import android.content.ContentValues;

import com.fenvolin.lib.im.IMMessageSource;
import com.fenvolin.lib.im.IMRecentContact;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.chatdb.ContactRecord;
import melrelor.dispatch.CursorParser;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.NoResultRequest;
import melrelor.dispatch.SlowSqlTask;
import melrelor.request.DbParams;
import melrelor.request.DeleteRequest;
import melrelor.request.InsertRequest;
import melrelor.request.ReplaceRequest;
import melrelor.request.TableQueryRequest;
import melrelor.request.UpdateRequest;
import melrelor.result.Result2;

/**
 * Reads and writes the recentcontact table: one row per conversation (rc_contact_uid), newest
 * last message first. Values always go in as bound arguments.
 */
class RecentContactDao {

    private static final String TABLE = "recentcontact";
    private static final String KEY_PREFIX = "recent_";

    public static List<ContentValues> toContentValuesList(List<IMRecentContact> contacts) {
        List<ContentValues> list = new ArrayList<>();
        if (contacts == null) {
            return list;
        }
        for (IMRecentContact contact : contacts) {
            ContentValues values = new ContentValues();
            values.put("rc_contact_uid", contact.uid);
            values.put("rc_last_msg_id", contact.mLastMsgId);
            values.put("rc_message_source", contact.mIMMessageSource == null ? null : contact.mIMMessageSource.toJsonString());
            values.put("rc_top_status", contact.mTopStatus);
            values.put("rc_unread_count", contact.mUnreadCount);
            values.put("rc_chat_type", contact.mChatType);
            values.put("rc_consult_source_from", contact.mConsultSourceFrom);
            values.put("rc_user_source_type", contact.mUserSourceType);
            values.put("rc_user_friend_relation", contact.mUserFriendRelation);
            values.put("rc_user_read_msg_id", contact.mReadMsgId);
            values.put("rc_user_group_at_type", contact.atType);
            values.put("rc_tag_unread", contact.tagUnread ? 1 : 0);
            list.add(values);
        }
        return list;
    }

    public static boolean saveRecentList(List<IMRecentContact> contacts) {
        return saveRecentList(contacts, false);
    }

    /**
     * @param insertOnly true keeps rows already stored for a uid; false replaces them
     */
    public static boolean saveRecentList(List<IMRecentContact> contacts, boolean insertOnly) {
        if (contacts == null || contacts.isEmpty()) {
            return true;
        }
        List<ContentValues> values = toContentValuesList(contacts);
        DbParams params = insertOnly ? new InsertRequest(TABLE, values) : new ReplaceRequest(TABLE, values);
        NoResultRequest request = new NoResultRequest(params);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(request, KEY_PREFIX + "save"));
        Result2 result = request.getResult();
        return result != null && result.success;
    }

    /**
     * Pinned conversations of one chat type, leaving out the uids already loaded and the given
     * consult sources.
     */
    public static List<ContactRecord> queryTopRecentContacts(int chatType, Collection<Long> loadedUids, List<Integer> notContainSources) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("rc_chat_type=? and rc_top_status=1");
        args.add(String.valueOf(chatType));
        appendIn(where, args, " and rc_contact_uid not in", loadedUids);
        appendIn(where, args, " and rc_consult_source_from not in", notContainSources);
        return queryRecords(where.toString(), args, -1, chatType);
    }

    /**
     * One page of the not pinned conversations of one chat type, newest first, optionally only
     * those from the given consult sources, leaving out the uids already loaded.
     */
    public static List<ContactRecord> queryRecentContactsLimit(int chatType, List<Integer> sources, Collection<Long> loadedUids, int limit) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("rc_chat_type=? and rc_top_status!=1");
        args.add(String.valueOf(chatType));
        appendIn(where, args, " and rc_consult_source_from in", sources);
        appendIn(where, args, " and rc_contact_uid not in", loadedUids);
        return queryRecords(where.toString(), args, limit, chatType);
    }

    public static IMRecentContact queryRecentContact(long uid, int chatType) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(uid));
        args.add(String.valueOf(chatType));
        List<ContactRecord> records = queryRecords("rc_contact_uid=? and rc_chat_type=?", args, 1, chatType);
        if (records.isEmpty()) {
            // none stored yet: a fresh record for the uid, as its callers fill it in and save it
            IMRecentContact fresh = new IMRecentContact(uid);
            fresh.mChatType = chatType;
            return fresh;
        }
        return records.get(0).message;
    }

    public static int countAllContacts() {
        return intQuery("select count(*) from recentcontact", null, "count_all");
    }

    public static int countContactsByType(int chatType) {
        return intQuery("select count(*) from recentcontact where rc_chat_type=?",
                new String[]{String.valueOf(chatType)}, "count_type");
    }

    /**
     * Single chats that are not pinned: the ones the database cleaner may remove.
     */
    public static int countIdleContacts() {
        return intQuery("select count(*) from recentcontact where rc_chat_type=0 and rc_top_status!=1", null, "count_idle");
    }

    /**
     * The oldest {@code count} not pinned single chats.
     */
    public static List<Long> queryContactsToDelete(int count) {
        TableQueryRequest request = new TableQueryRequest("select rc_contact_uid from recentcontact"
                + " where rc_chat_type=0 and rc_top_status!=1 order by rc_last_msg_id asc limit ?");
        request.whereArgs = new String[]{String.valueOf(count)};
        DbRequest<List<Long>> query = new DbRequest<List<Long>>(request) {
            @Override
            public CursorParser getParser() {
                return (CursorParser<List<Long>>) cursor -> {
                    List<Long> uids = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        uids.add(cursor.getLong(0));
                    }
                    return uids;
                };
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(query, KEY_PREFIX + "to_delete"));
        Result2 result = query.getResult();
        return result != null && result.success && result.data != null ? (List<Long>) result.data : new ArrayList<>();
    }

    public static boolean isValidType(int chatType) {
        return countContactsByType(chatType) > 0;
    }

    public static int countUnreadOf(long uid) {
        return intQuery("select sum(rc_unread_count) from recentcontact where rc_contact_uid=?",
                new String[]{String.valueOf(uid)}, "unread_of");
    }

    public static int countTotalUnread() {
        return intQuery("select sum(rc_unread_count) from recentcontact", null, "unread_total");
    }

    public static int countUnreadChat(List<Integer> chatTypes) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select sum(rc_unread_count) from recentcontact where 1=1");
        appendIn(sql, args, " and rc_chat_type in", chatTypes);
        return intQuery(sql.toString(), args.toArray(new String[0]), "unread_chat");
    }

    public static int countUnreadGroupUndisturbed() {
        return countUnreadGroup(0);
    }

    public static int countUnreadGroupDisturbed() {
        return countUnreadGroup(1);
    }

    private static int countUnreadGroup(int disturb) {
        return intQuery("select sum(rc_unread_count) from recentcontact join im_group_info"
                        + " on rc_contact_uid=im_group_id where rc_chat_type=1 and im_group_disturb=?",
                new String[]{String.valueOf(disturb)}, "unread_group");
    }

    public static void updateUnreadCount(long uid, int chatType, int unreadCount) {
        ContentValues values = new ContentValues();
        values.put("rc_unread_count", unreadCount);
        update("rc_contact_uid=? and rc_chat_type=?", new String[]{String.valueOf(uid), String.valueOf(chatType)}, values, false);
    }

    public static void updateValues(long uid, ContentValues values) {
        if (values != null) {
            update("rc_contact_uid=?", new String[]{String.valueOf(uid)}, values, false);
        }
    }

    public static boolean updateValuesMap(Map<Long, ContentValues> valuesByUid) {
        boolean success = true;
        if (valuesByUid != null) {
            for (Map.Entry<Long, ContentValues> entry : valuesByUid.entrySet()) {
                success &= update("rc_contact_uid=?", new String[]{String.valueOf(entry.getKey())}, entry.getValue(), true);
            }
        }
        return success;
    }

    /**
     * @return uid to rc_top_status for the given uids that are stored
     */
    public static Map<Long, Integer> getTopStatusMap(List<Long> uids) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select rc_contact_uid, rc_top_status from recentcontact where 1=1");
        appendIn(sql, args, " and rc_contact_uid in", uids);
        TableQueryRequest request = new TableQueryRequest(sql.toString());
        request.whereArgs = args.toArray(new String[0]);
        DbRequest<Map<Long, Integer>> query = new DbRequest<Map<Long, Integer>>(request) {
            @Override
            public CursorParser getParser() {
                return (CursorParser<Map<Long, Integer>>) cursor -> {
                    Map<Long, Integer> map = new HashMap<>();
                    while (cursor.moveToNext()) {
                        map.put(cursor.getLong(0), cursor.getInt(1));
                    }
                    return map;
                };
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(query, KEY_PREFIX + "top_status"));
        Result2 result = query.getResult();
        return result != null && result.success && result.data != null ? (Map<Long, Integer>) result.data : new HashMap<>();
    }

    public static void deleteContacts(List<Long> uids, int chatType) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("rc_chat_type=?");
        args.add(String.valueOf(chatType));
        appendIn(where, args, " and rc_contact_uid in", uids);
        DeleteRequest request = new DeleteRequest(TABLE, where.toString());
        request.whereArgs = args.toArray(new String[0]);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(new NoResultRequest(request), KEY_PREFIX + "delete"));
    }

    /**
     * Removes the group conversations whose group has the given type.
     */
    public static void deleteGroupsByType(int groupType) {
        DeleteRequest request = new DeleteRequest(TABLE, "rc_chat_type=1 and rc_contact_uid in"
                + " (select im_group_id from im_group_info where im_group_type=?)");
        request.whereArgs = new String[]{String.valueOf(groupType)};
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(new NoResultRequest(request), KEY_PREFIX + "delete_group_type"));
    }

    private static boolean update(String where, String[] args, ContentValues values, boolean sync) {
        Map<String, ContentValues> valuesByKey = new HashMap<>();
        valuesByKey.put(where, values);
        UpdateRequest request = new UpdateRequest(TABLE, valuesByKey);
        request.whereArgs = args;
        NoResultRequest req = new NoResultRequest(request);
        SlowSqlTask task = new SlowSqlTask(req, KEY_PREFIX + "update");
        if (!sync) {
            ImDatabaseManager.getInstance().submit(task);
            return true;
        }
        ImDatabaseManager.getInstance().executeSync(task);
        Result2 result = req.getResult();
        return result != null && result.success;
    }

    private static void appendIn(StringBuilder sql, List<String> args, String prefix, Collection<? extends Number> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        sql.append(prefix).append(" (");
        for (Number value : values) {
            args.add(String.valueOf(value));
            sql.append("?,");
        }
        sql.setCharAt(sql.length() - 1, ')');
    }

    private static int intQuery(String sql, String[] args, String tag) {
        TableQueryRequest request = new TableQueryRequest(sql);
        request.whereArgs = args;
        DbRequest<Integer> query = new DbRequest<Integer>(request) {
            @Override
            public CursorParser getParser() {
                return (CursorParser<Integer>) cursor -> cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(query, KEY_PREFIX + tag));
        Result2 result = query.getResult();
        return result != null && result.success && result.data != null ? (Integer) result.data : 0;
    }

    private static List<ContactRecord> queryRecords(String where, List<String> args, int limit, int chatType) {
        String sql = "select * from recentcontact where " + where + " order by rc_last_msg_id desc";
        if (limit > 0) {
            sql += " limit ?";
            args.add(String.valueOf(limit));
        }
        TableQueryRequest request = new TableQueryRequest(sql);
        request.whereArgs = args.toArray(new String[0]);
        DbRequest<List<IMRecentContact>> query = new DbRequest<List<IMRecentContact>>(request) {
            @Override
            public CursorParser getParser() {
                return (CursorParser<List<IMRecentContact>>) RecentContactDao::readContacts;
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(query, KEY_PREFIX + "query"));
        Result2 result = query.getResult();
        List<ContactRecord> records = new ArrayList<>();
        if (result == null || !result.success || result.data == null) {
            return records;
        }
        for (IMRecentContact contact : (List<IMRecentContact>) result.data) {
            if (contact.mLastMsgId > 0) {
                contact.mRcLastMessage = ChatMessageDao.getMessageByMsgId(contact.uid, contact.mLastMsgId, chatType);
            }
            ContactRecord record = new ContactRecord();
            record.message = contact;
            records.add(record);
        }
        return records;
    }

    private static List<IMRecentContact> readContacts(Cursor cursor) {
        List<IMRecentContact> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            IMRecentContact contact = new IMRecentContact(cursor.getLong(cursor.getColumnIndex("rc_contact_uid")),
                    cursor.getLong(cursor.getColumnIndex("rc_last_msg_id")));
            contact.mIMMessageSource = IMMessageSource.parseJson(cursor.getString(cursor.getColumnIndex("rc_message_source")));
            contact.mTopStatus = cursor.getInt(cursor.getColumnIndex("rc_top_status"));
            contact.mUnreadCount = cursor.getInt(cursor.getColumnIndex("rc_unread_count"));
            contact.mChatType = cursor.getInt(cursor.getColumnIndex("rc_chat_type"));
            contact.mConsultSourceFrom = cursor.getInt(cursor.getColumnIndex("rc_consult_source_from"));
            contact.mUserSourceType = cursor.getInt(cursor.getColumnIndex("rc_user_source_type"));
            contact.mUserFriendRelation = cursor.getInt(cursor.getColumnIndex("rc_user_friend_relation"));
            contact.mReadMsgId = cursor.getLong(cursor.getColumnIndex("rc_user_read_msg_id"));
            contact.atType = cursor.getInt(cursor.getColumnIndex("rc_user_group_at_type"));
            contact.tagUnread = cursor.getInt(cursor.getColumnIndex("rc_tag_unread")) == 1;
            list.add(contact);
        }
        return list;
    }
}
