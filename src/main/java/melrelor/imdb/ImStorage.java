/*
 * A static facade over the IM chat database that holds no state of its own; it relies on the
 * shared ImDatabaseManager singleton. Most methods pass their arguments unchanged to one of the
 * store classes (RecentContactDao, ChatMessageDao, ContactStore, GroupStore, GroupMemberDao,
 * ExtensionStore) and return that class's result. A second group runs raw SQL. Each wraps the text
 * in a request, attaches a cursor parser through an anonymous DbRequest, tags it with a
 * SlowSqlTask and hands it to ImDatabaseManager. It then reads the Result2 from the request and
 * uses a default value when the call did not succeed or returned null data. The open, close and
 * release calls on the manager are exposed as flushQueue, resetQueue and closeQueue.
 */
package melrelor.imdb;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMConstants;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMRecentContact;
import com.fenvolin.lib.im.group.IdTypePair;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutMessage;
import com.fenvolin.lib.im.ui.search.IMSearchGroupDBBean;
import com.fenvolin.lib.im.ui.search.IMSearchSingleDBBean;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.chatdb.ContactRecord;
import melrelor.chatdb.RoamingCache;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.NoResultRequest;
import melrelor.dispatch.SlowSqlTask;
import melrelor.dispatch.CursorParser;
import melrelor.request.QueryRequest;
import melrelor.request.TableQueryRequest;
import melrelor.result.Result2;

/**
 * im db操作
 */
public class ImStorage {

    /**
     * flush db缓冲
     */
    public static void flushQueue() {
        // Calls open on the shared manager, so every later query in this class goes through the
        // same instance.
        ImDatabaseManager.getInstance().open();
    }

    /**
     * 重置db缓冲控制变量
     */
    public static void resetQueue() {
        // Closes the database through the manager without calling release; closeQueue is the
        // method that calls release.
        ImDatabaseManager.getInstance().closeDatabase();
    }

    public static void closeQueue() {
        ImDatabaseManager.getInstance().release();
    }

    /**
     * 查询指定类型的最近消息列表
     */
    public static List<ContactRecord> queryItems(int mediaType, Set<Long> mediaIds) {
        // Passes null as the exclusion list; what the DAO does with null is decided there.
        return queryItemsByType(mediaType, mediaIds, null);
    }

    public static List<ContactRecord> queryItemsByType(int mediaType, Set<Long> mediaIds, List<Integer> notContaintList) {
        return RecentContactDao.queryTopRecentContacts(mediaType, mediaIds, notContaintList);
    }

    /**
     * 分页查询指定类型最近消息列表
     */
    public static List<ContactRecord> queryItemsPaged(int mediaType, Set<Long> mediaIds, int page) {
        // Passes a null status filter, so the page number is the only extra constraint added on
        // top of type and ids.
        return queryItemsFiltered(mediaType, null, mediaIds, page);
    }

    public static List<ContactRecord> queryItemsFiltered(int mediaType, List<Integer> statusFilter, Set<Long> mediaIds, int page) {
        return RecentContactDao.queryRecentContactsLimit(mediaType, statusFilter, mediaIds, page);
    }

    /**
     * 获取最近消息列表的条数
     */
    public static int getQueueSize() {
        return RecentContactDao.countAllContacts();
    }

    /**
     * 获取指定类型的最近消息列表的条数
     */
    public static int getCountByType(int mediaType) {
        return RecentContactDao.countContactsByType(mediaType);
    }

    public static int getPendingCount() {
        return RecentContactDao.countIdleContacts();
    }

    /**
     * 根据mediaId和mediaType查找一条最近记录
     */
    public static IMRecentContact findRecord(long mediaId, int mediaType) {
        return RecentContactDao.queryRecentContact(mediaId, mediaType);
    }

    /**
     * 根据mediaId列表和mediaType删除最近记录
     */
    public static void deleteByIds(List<Long> mediaIds, int mediaId) {
        RecentContactDao.deleteContacts(mediaIds, mediaId);
    }

    /**
     * 根据sentTime和tableId获消息
     */
    public static IMMessage getMessage(long sentTime, long tableId, int tableType) {
        return ChatMessageDao.getMessageByMsgId(sentTime, tableId, tableType);
    }

    /**
     * 根据tableId获取最新的一条消息
     */
    public static IMMessage getMessageById(long tableId, int tableType) {
        return ChatMessageDao.getLatestMessage(tableId, tableType);
    }

    /**
     * 保存最近消息列表
     */
    public static boolean hasRecords(List<IMRecentContact> records) {
        // Uses the single-argument saveRecentList overload and returns its boolean; saveRecords
        // reaches the two-argument overload instead.
        return RecentContactDao.saveRecentList(records);
    }

    /**
     * 保存最近消息列表
     */
    public static boolean saveRecords(List<IMRecentContact> records, boolean insertOnly) {
        // insertOnly is forwarded unchanged as the second argument of saveRecentList.
        return RecentContactDao.saveRecentList(records, insertOnly);
    }

    /**
     * 分页获取消息列表
     */
    public static List<IMMessage> listMessages(long tableId, int tableType, long startTime, int endTime, int page) {
        return ChatMessageDao.queryMessagesByMediaType(tableId, tableType, startTime, endTime, page);
    }

    /**
     * 根据消息status值获取消息列表
     */
    public static List<IMMessage> listMessagesByType(int status, long tableId) {
        return ChatMessageDao.queryFailedMessages(status, tableId);
    }

    /**
     * 分页获取消息列表
     */
    public static List<IMMessage> listMessagesRange(long tableId, int tableType, long lastTime, long startTime, int endTime) {
        return ChatMessageDao.queryChatMessages(tableId, tableType, lastTime, startTime, endTime);
    }

    public static List<IMChatContact> getContacts(long[] tableIds) {
        return ContactStore.getContactsByUids(tableIds);
    }

    public static IMChatContact getContact(long tableId) {
        return ContactStore.getContactByUid(tableId);
    }

    public static List<IMMessage> appendMessages(long tableId, int tableType, List<IMMessage> messages) {
        // Passes tableId, tableType and the list to filterNewMessages and returns the list the DAO
        // gives back.
        return ChatMessageDao.filterNewMessages(tableId, tableType, messages);
    }

    public static int getUnreadCount(long tableId) {
        return RecentContactDao.countUnreadOf(tableId);
    }

    public static int getTotalCount() {
        return RecentContactDao.countTotalUnread();
    }

    public static int countByTypes(List<Integer> mediaTypes) {
        return RecentContactDao.countUnreadChat(mediaTypes);
    }

    public static int getLastCount() {
        return RecentContactDao.countUnreadGroupUndisturbed();
    }

    public static int getLastStatus() {
        return RecentContactDao.countUnreadGroupDisturbed();
    }

    public static void updateContact(long passengerId, ContentValues icon) {
        GroupStore.updateGroupValues(passengerId, icon);
    }

    public static void updateRecord(String table, ContentValues values) {
        ChatMessageDao.updateChatValues(table, values);
    }

    public static int replaceMessages(long tableId, int chatSequence, List<IMMessage> searchMessages) {
        return ChatMessageDao.saveMessages(tableId, chatSequence, searchMessages);
    }

    public static int insertMessages(List<IMMessage> searchItems, List<IMRecentContact> recentContacts) {
        return ChatMessageDao.saveMessagesWithContacts(searchItems, recentContacts);
    }

    public static int updateMessages(List<IMMessage> messages, List<IMRecentContact> recentContacts) {
        // Shares the saveGroupMessagesWithContacts path with saveLocalMessage, which calls it for
        // a single message and an empty contact list.
        return ChatMessageDao.saveGroupMessagesWithContacts(messages, recentContacts);
    }

    public static void removeMessages(long tableId, int chatSequence, List<IMMessage> messages) {
        ChatMessageDao.updateRecalledMessages(tableId, chatSequence, messages);
    }

    public static boolean saveContact(IMChatContact chatContact) {
        return ContactStore.saveContact(chatContact);
    }

    public static boolean saveContacts(List<IMChatContact> chatContacts) {
        return ContactStore.saveContacts(chatContacts);
    }

    public static boolean isValidType(int status) {
        return RecentContactDao.isValidType(status);
    }

    public static void setFlag(long tableId, int chatSequence, int readCount) {
        RecentContactDao.updateUnreadCount(tableId, chatSequence, readCount);
    }

    public static void deleteMessages(List<Long> messageIds, int sequence) {
        ChatMessageDao.deleteMessagesByIds(messageIds, sequence);
    }

    public static String readPrefString(String key) {
        return ExtensionStore.getConfig(key);
    }

    public static void writePref(String key, String value) {
        ExtensionStore.setConfig(key, value);
    }

    public static boolean hasMessage(long msgId) {
        return ChatMessageDao.hasMessage(msgId);
    }

    public static List<IMMessage> appendMessagesByType(int chatSequence, long tableId, List<IMMessage> messages) {
        // The parameters come in the order (chatSequence, tableId), but they are reordered so that
        // the DAO receives the same argument order as appendMessages.
        return ChatMessageDao.filterNewMessages(tableId, chatSequence, messages);
    }

    public static void saveMessage(IMMessage message) {
        ChatMessageDao.deleteMessagesBySecondKey(message);
    }

    public static void deleteMessage(long tableId) {
        ChatMessageDao.deleteMessage(tableId);
    }

    public static void updateMessageFields(long tableId, Map<String, Object> values) {
        ChatMessageDao.updateAttributes(tableId, values);
    }

    public static void onEventLong(long tableId, long chatSequence, long status) {
    }

    public static List<ShortCutMessage> emptyShortcuts() {
        return new ArrayList<>();
    }

    public static void clearDatabase(Context intentObj, IMConstants.LoginUserType intentKey, String userId, String intentP, IMHelper.IClearDbListener value) {
    }

    public static IMChatGroupInfo getGroup(long group) {
        return GroupStore.getGroupById(group);
    }

    public static boolean saveGroup(IMChatGroupInfo groupInfo) {
        return GroupStore.replaceGroup(groupInfo);
    }

    public static boolean saveGroups(List<IMChatGroupInfo> chatGroups) {
        return GroupStore.replaceGroups(chatGroups);
    }

    public static void deleteGroup(long groupId) {
        GroupStore.deleteGroup(groupId);
    }

    public static void deleteGroups(List<Long> groupIds) {
        GroupStore.deleteGroups(groupIds);
    }

    public static List<IMChatGroupMemberInfo> getGroupMembers(long groupId, List<Long> tableNames) {
        return GroupMemberDao.getGroupMembers(groupId, tableNames);
    }

    public static IMChatGroupMemberInfo getGroupMember(long groupId, long memberId) {
        return GroupMemberDao.getGroupMember(groupId, memberId);
    }

    public static void saveGroupMembers(List<IMChatGroupMemberInfo> members) {
        GroupMemberDao.addGroupMembers(members);
    }

    public static void updateGroupMembers(long groupId, List<IMChatGroupMemberInfo> updateMembers) {
        GroupMemberDao.updateGroupMembers(groupId, updateMembers);
    }

    public static List<IdTypePair> listGroupMemberStats(long groupId, List<Integer> why) {
        return GroupMemberDao.getGroupMemberIdentities(groupId, why);
    }

    public static void linkUser(long groupId, long memberId) {
        ExtensionStore.addRoamingPoint(groupId, memberId);
    }

    public static void saveLinks(List<RoamingCache.RoamingPoint> addPairs) {
        ExtensionStore.addRoamingPoints(addPairs);
    }

    public static void unlinkUser(long pairId, long value) {
        ExtensionStore.removeRoamingPoint(pairId, value);
    }

    public static void saveUserIds(long pair, List<Long> unBlockPairs) {
        ExtensionStore.removeRoamingPoints(pair, unBlockPairs);
    }

    public static void onPairChanged(long intentObj, long pair) {
    }

    public static List<Long> getUserIds(long group) {
        return ExtensionStore.getRoamingPoints(group);
    }

    public static Map<Long, List<Long>> getAllUserIds() {
        return ExtensionStore.getAllRoamingPoints();
    }

    public static boolean isPairBlocked(long key, long value) {
        return false;
    }

    public static void removeShortcut(ShortCutMessage map) {
    }

    public static void onPairRemoved(long intentObj, long aid) {
    }

    public static List<Long> getEmptyIds() {
        return emptyIdList(new HashSet<Long>());
    }

    public static List<Long> emptyIdList(Set<Long> set) {
        // The set argument is not read. Each call returns a new, empty, mutable ArrayList, so
        // callers can add to it without affecting one another.
        return new ArrayList<>();
    }

    public static boolean hasShortcut(ShortCutMessage messages) {
        return false;
    }

    public static void updateGroup(long errorCode, ContentValues recentKey) {
        RecentContactDao.updateValues(errorCode, recentKey);
    }

    public static boolean updateGroups(Map<Long, ContentValues> recentMap) {
        return RecentContactDao.updateValuesMap(recentMap);
    }

    /**
     * 删除两个固定id的消息
     */
    public static void resetDefaultData() {
        // The ids are boxed Long values because Arrays.asList on a long[] would produce a
        // List<long[]>, while deleteMessagesByIds needs a List<Long>.
        Long[] sidArray = {7070000000000000000L, 7090000000000000000L};
        // The literal 0 is forwarded as the sequence argument of the delete.
        ChatMessageDao.deleteMessagesByIds(Arrays.asList(sidArray), 0);
    }

    public static Map<Long, Integer> countByIds(List<Long> value) {
        return RecentContactDao.getTopStatusMap(value);
    }

    public static void removeAllOfType() {
        GroupStore.deleteGroupsByType(13);
    }

    public static List<Long> listIdsByType(int i) {
        return RecentContactDao.queryContactsToDelete(i);
    }

    public static void updateContactValues(long tableName, ContentValues destMap) {
        ContactStore.updateContactValues(tableName, destMap);
    }

    public static void updateContacts(Map<Long, ContentValues> contactValuesMap) {
        ContactStore.batchUpdateContactValues(contactValuesMap);
    }

    public static long getMessageTimestamp(long tableName) {
        return ChatMessageDao.getMaxServerMsgId(tableName);
    }

    public static void deleteUserIds(List<Long> userIds) {
        ExtensionStore.clearRoamingPoints(userIds);
    }

    public static void updateContactFlags(List<Long> contactTimestampIds, int type) {
        ContactStore.deleteContacts(contactTimestampIds, type);
    }

    public static List<IMSearchSingleDBBean> searchContacts(String keyword, int size) {
        return ContactStore.searchContacts(keyword, size);
    }

    public static List<IMSearchGroupDBBean> searchGroups(String title, int index) {
        return ContactStore.searchGroups(title, index);
    }

    /**
     * Runs a scalar integer query and returns 0 both when the query yields no rows and when it
     * fails, so a result of 0 cannot tell an empty count apart from an error. The tag is attached
     * to the SlowSqlTask.
     */
    public static int countQuery(String sql, String tag) {
        TableQueryRequest request = new TableQueryRequest(sql);
        DbRequest<Integer> task = new DbRequest<Integer>(request) {
            @Override
            public CursorParser getParser() {
                // The lambda is the CursorParser; it hands the cursor to parseCount.
                return cursor -> parseCount(cursor);

            }

            private Integer parseCount(Cursor cursor) {
                // moveToNext moves to the first row, or returns false when there are none. Only
                // column 0 of that first row is read. For example, "select count(*) from t" yields
                // one row with a single value, and that value is returned.
                return cursor.moveToNext() ? cursor.getInt(0) : 0;
            }
        };
        // The result is read right after executeWrapped returns, so this method depends on the
        // task's result being set by then.
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(task, tag));
        Result2 result = task.getResult();
        // Both success and non-null data are required before the cast. Otherwise the method
        // returns 0 rather than null.
        return result.success && result.data != null ? (Integer) result.data : 0;
    }

    /**
     * Works the same way as countQuery but reads a long, and it falls back to 0L when there is no
     * row or the query fails.
     */
    public static long longQuery(String sql, String tag) {
        TableQueryRequest request = new TableQueryRequest(sql);
        DbRequest<Long> task = new DbRequest<Long>(request) {
            @Override
            public CursorParser getParser() {
                // An anonymous CursorParser is used here instead of a lambda. The behaviour is the
                // same: parseDataWithCursor delegates to parseLong.
                return new CursorParser() {
                    @Override
                    public Object parseDataWithCursor(Cursor cursor) {
                        return parseLong(cursor);
                    }

                    public Long parseLong(Cursor cursor) {
                        // Reads column 0 of the first row with getLong, so values outside the int
                        // range are kept.
                        return cursor.moveToNext() ? cursor.getLong(0) : 0L;
                    }
                };
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(task, tag));
        Result2 result = task.getResult();
        return result.success && result.data != null ? (Long) result.data : 0L;
    }

    public static List<Long> listLongQuery(String sql, String tag) {
        // The fallback list is created before the query runs. A failed or empty query therefore
        // returns a new empty list, never null.
        List<Long> tementObj = new ArrayList<>();
        TableQueryRequest request = new TableQueryRequest(sql);
        DbRequest<List<Long>> task = new DbRequest<List<Long>>(request) {
            @Override
            public CursorParser getParser() {
                return cursor -> parseIds(cursor);

            }

            // The raw List return type lets the parser hand back the list as the untyped object
            // that Result2 carries. It is cast back to List<Long> in the return statement.
            private List parseIds(Cursor cursor) {
                List<Long> ids = new ArrayList<>();
                // Collects column 0 from every row in cursor order. A query such as "select id
                // from t" therefore gives one id per row.
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
                return ids;
            }
        };

        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(task, tag));
        Result2 result = task.getResult();
        return result.success && result.data != null ? (List<Long>) result.data : tementObj;
    }

    /**
     * Builds a select statement as plain text. The sql argument goes after "from", each entry of
     * mapActions becomes a column, and the where and orderBy clauses are added only when not
     * empty. For example, ("msg", {"id","time"}, "uid=1", "time desc") gives " select id,time from
     * msg where uid=1 order by time desc", with a leading space.
     */
    public static String buildSelectSql(String sql, String[] mapActions, String where, String orderBy) {
        StringBuilder columns = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        // A trailing comma is appended after every column and trimmed below. A single column "id"
        // therefore becomes "id," and then "id".
        for (String action : mapActions) {
            builder.append(action);
            builder.append(",");
        }
        // 去掉末尾的逗号
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        columns.append(" select ").append(builder.toString()).append(" from ").append(sql);
        // TextUtils.isEmpty treats null and "" the same way, so either one leaves out the clause.
        if (!TextUtils.isEmpty(where)) {
            columns.append(" where ").append(where);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            columns.append(" order by ").append(orderBy);
        }
        return columns.toString();
    }

    /**
     * Runs a statement that returns no rows through executeSync and a NoResultRequest under a
     * fixed tag. Only the success flag is reported, with no row count or data.
     */
    public static boolean execRawSql(String sql) {
        QueryRequest request = new QueryRequest(sql);
        DbRequest<Object> delegate = new NoResultRequest(request);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(delegate, "im-cmd-exec-other-sql"));
        return delegate.getResult().success;
    }

    /**
     * Runs a query and converts up to 100 rows to JSON. Each entry of columns is a type name for
     * the column at the same position. Row values are stored under positional keys: columns
     * ["long","text"] and a row (5, "a") give {"key0":5,"key1":"a"}. Unlike the scalar helpers, it
     * returns null when the query fails or yields no data.
     */
    public static JSONArray queryJsonRows(String sql, List<String> columns) {
        TableQueryRequest request = new TableQueryRequest(sql);
        DbRequest<JSONArray> task = new DbRequest<JSONArray>(request) {
            @Override
            public CursorParser getParser() {
                // columns is captured from the enclosing method, so it must stay effectively
                // final.
                return cursor -> parseRows(columns, cursor);

            }

            // The list parameter is the columns list from the enclosing method. Its size decides
            // how many cursor columns are read, starting from index 0.
            private JSONArray parseRows(List list, Cursor cursor) {
                JSONArray rows = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    try {
                        // A JSONException stops filling the current row. The row is still added
                        // with whatever keys were already put, and the loop moves on to the next
                        // row.
                        for (int i = 0; i < list.size(); ++i) {
                            String key = (String) list.get(i);
                            // The key uses the column position, not the column name or the type
                            // string. Output keys therefore stay the same whatever names the query
                            // uses.
                            row.put("key" + i, readColumn(key, cursor, i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rows.put(row);
                    // 最多取100行
                    if (rows.length() >= 100) break;
                }
                return rows;
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(task, "im-db-cmd-query"));
        Result2 result = task.getResult();
        return result.success && result.data != null ? (JSONArray) result.data : null;
    }

    /**
     * Picks the cursor getter from a type name. "int" uses getInt and "long" uses getLong; any
     * other string, including another capitalisation such as "Int", reads the column as a string.
     * A null type name throws on equals.
     */
    private static Object readColumn(String intent, Cursor cursor, int index) {
        if (intent.equals("int")) {
            return cursor.getInt(index);
        } else if (intent.equals("long")) {
            return cursor.getLong(index);
        }
        return cursor.getString(index);
    }

    public static void postMessageAsync(IMMessage mesg, long msgId) {
        // The save is wrapped in a lambda and given to AppUtils2.executePacket, which decides when
        // and on which thread it runs. Only mesg is captured.
        AppUtils2.executePacket(() -> saveLocalMessage(mesg));
    }

    private static void saveLocalMessage(IMMessage receive) {
        // Wraps the single message in a list and passes an empty contact list, so the batch save
        // used by updateMessages also serves one message.
        List<IMMessage> receivers = new ArrayList<>();
        receivers.add(receive);
        ChatMessageDao.saveGroupMessagesWithContacts(receivers, new ArrayList<>());
    }

    public static void addShortcut(ShortCutMessage map) {
    }

    public static void removeShortcuts(List<ShortCutMessage> shortcuts) {
    }

    public static int getEmptyCount() {
        return 0;
    }
}
