/*
 * Converts rows of the chat table to IMMessage objects and back, and builds the SQL used to load,
 * save, update and delete chat messages. Most reads join the names from getChatColumns into a
 * select statement, wrap it in a TableQueryRequest inside a DbRequest, and give it a CursorParser
 * that turns each row into a message through cursorToMessage. The request runs through
 * ImDatabaseManager inside a SlowSqlTask, and its Result2 is read once that call returns. Writes
 * build rows with toContentValues and are either run with executeSync or queued with submit, in
 * which case no result is read. The chat_type argument selects the SQL: 0 filters on participant
 * with group_id 0, 1 filters on group_id, and 2 filters on official_id.
 */
package melrelor.imdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMRecentContact;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.dispatch.CursorParser;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.NoResultRequest;
import melrelor.dispatch.SlowSqlTask;
import melrelor.message.MessageFactory;
import melrelor.request.DeleteRequest;
import melrelor.request.InsertRequest;
import melrelor.request.ReplaceRequest;
import melrelor.request.TableQueryRequest;
import melrelor.request.UpdateRequest;
import melrelor.result.Result2;

/**
 * chat表dao
 */

class ChatMessageDao {
    /**
     * Put in front of every tag this class passes to SlowSqlTask or to the ImStorage queries.
     */
    private static final String MSG_PREFIX = "msg_";

    /**
     * 获取chat表支持的所有栏位
     */
    public static List<String> getChatColumns() {
        // A new list is built on each call, so a caller may change it freely. The order sets the
        // order of the select list, but cursorToMessage finds each column by name, so the order
        // does not matter there. second_key and is_history_msg are written by toContentValues but
        // are not in this list, so no query built from it returns them. The history query only
        // uses is_history_msg in its ORDER BY clause.
        List<String> chatColumns = new ArrayList<>();
        chatColumns.add("msg_dir");
        chatColumns.add("msg_media_type");
        chatColumns.add("msg_id");
        chatColumns.add("msg_time");
        chatColumns.add("msg_status");
        chatColumns.add("msg_body");
        chatColumns.add("is_acked");
        chatColumns.add("is_deliveryed");
        chatColumns.add("participant");
        chatColumns.add("is_local_msg");
        chatColumns.add("group_id");
        chatColumns.add("_id");
        chatColumns.add("msg_detail");
        chatColumns.add("msg_attribute");
        chatColumns.add("all_flag");
        chatColumns.add("server_msg_id");
        chatColumns.add("official_id");
        chatColumns.add("from_uid");
        chatColumns.add("inner_uid");
        chatColumns.add("msg_type");
        chatColumns.add("MSG_SOURCE");
        chatColumns.add("user_data");

        return chatColumns;
    }


    /**
     * Finds columns by name rather than by position, so the reads below keep working if the select
     * list is reordered.
     */
    private static int getColumnIndex(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    /**
     * 从数据库cursor映射IMMessage对象（通过联系人查询使用）
     *
     * @return IMMessage对象
     */
    public static IMMessage cursorToMessageForParticipant(int chat_type, Cursor cursor) {
        // Takes the peer uid from the row's own participant column. This lets queryFailedMessages
        // map rows that belong to many different conversations.
        long participantUid = cursor.getLong(getColumnIndex(cursor, "participant"));
        return cursorToMessage(participantUid, chat_type, cursor);
    }

    /**
     * 从数据库cursor映射IMMessage对象
     *
     * @return IMMessage对象
     */
    public static IMMessage cursorToMessage(long fromUid, int chat_type, Cursor cursor) {

        // A direction of 2 builds a received message. Any other value, 1 included, builds a sent
        // message.
        int dir = cursor.getInt(getColumnIndex(cursor, "msg_dir"));
        IMMessage msg;
        int _type = cursor.getInt(getColumnIndex(cursor, "msg_media_type"));
        // 扩展媒体类型按1处理
        if (_type >= 1000) {
            _type = 1;
        }

        // The detail and attribute columns are read as raw strings here and parsed only when the
        // content object is created below.
        String detailStr = cursor.getString(getColumnIndex(cursor, "msg_detail"));
        String attributesStr = cursor.getString(getColumnIndex(cursor, "msg_attribute"));
        // Only a stored value of exactly 1 counts as true. This matches the 1 or 0 that
        // toContentValues writes.
        boolean isAllflag = (cursor.getInt(getColumnIndex(cursor, "all_flag")) == 1);

        if (dir == 2) {
            msg = IMMessage.createReceiveMessage(_type);
        } else {
            msg = IMMessage.createSendMessage(_type);
        }
        msg.mChatType = chat_type;
        msg.mMsgID = cursor.getLong(getColumnIndex(cursor, "msg_id"));
        msg.mMsgTime = cursor.getLong(getColumnIndex(cursor, "msg_time"));
        msg.mMsgStatus = cursor.getInt(getColumnIndex(cursor, "msg_status"));
        // 初始化消息类型和消息来源
        msg.mMsgType = cursor.getInt(getColumnIndex(cursor, "msg_type"));
        msg.mMsgSource = cursor.getInt(getColumnIndex(cursor, "MSG_SOURCE"));

        // The content is built from the message type, the clamped media type rather than the raw
        // column value, the body text, and the two parsed attribute strings.
        msg.mMsgContent = MessageFactory.createMessage(msg.mMsgType, _type, cursor.getString(getColumnIndex(cursor, "msg_body")), IMUtils.parseAttributes(detailStr), IMUtils.parseAttributes(attributesStr));
        msg.isAcked = cursor.getInt(getColumnIndex(cursor, "is_acked")) == 1;
        msg.isDelivered = cursor.getInt(getColumnIndex(cursor, "is_deliveryed")) == 1;
        msg.isLocalMsg = cursor.getInt(getColumnIndex(cursor, "is_local_msg")) == 1;
        msg.mDBIndexID = cursor.getLong(getColumnIndex(cursor, "_id"));
        msg.mGroupAllFlag = isAllflag;

        msg.mServerMsgID = cursor.getLong(getColumnIndex(cursor, "server_msg_id"));
        msg.mInnerUid = cursor.getLong(getColumnIndex(cursor, "inner_uid"));
        // 增加消息userData字段初始化
        msg.mUserData = cursor.getString(getColumnIndex(cursor, "user_data"));

        // This is the sender uid stored with the row. It is separate from the fromUid parameter,
        // which names the conversation peer.
        long from_uid = cursor.getLong(getColumnIndex(cursor, "from_uid"));

        // 0: 单聊, 1: 群聊
        if (chat_type == 0) {
            if (dir == 1) {
                msg.mFromContact = IMContactManager.getContact(from_uid, 0);
                msg.mToContact = IMContactManager.getContact(fromUid, 0);
            } else {
                msg.mFromContact = IMContactManager.getContact(fromUid, 0);
                msg.mToContact = IMSessionManager.getInstance().getCurrentContact();
            }
        } else if (chat_type == 1) {

            // group_id is read only for group rows. The group is looked up with contact kind 1 and
            // becomes the recipient, while the stored sender uid is the from contact.
            long group_id = cursor.getLong(getColumnIndex(cursor, "group_id"));

            msg.mFromContact = IMContactManager.getContact(from_uid, 0);
            msg.mToContact = IMContactManager.getContact(group_id, 1);
        }


        return msg;
    }

    /**
     * Builds the row that is written for a message. It is the near inverse of cursorToMessage. It
     * adds second_key and is_history_msg, which are never read back, and leaves out _id, so each
     * insert gets a new row id. It reads mFromContact.mId, and for group messages mToContact.mId,
     * so those contacts must be set first.
     */
    private static ContentValues toContentValues(IMMessage message) {
        ContentValues value = new ContentValues();
        value.put("msg_id", message.mMsgID);
        value.put("msg_time", message.mMsgTime);
        value.put("msg_dir", message.mMsgDirect);
        // A status of 3 or 0 is stored as 2, and any other status, 1 for example, is stored
        // unchanged. queryFailedMessages selects rows with status 2, so it finds messages saved
        // with status 0, 2 or 3.
        if (message.mMsgStatus == 3 || message.mMsgStatus == 0) {
            value.put("msg_status", 2);
        } else {
            value.put("msg_status", message.mMsgStatus);
        }
        value.put("msg_media_type", message.getMediaType());
        value.put("is_acked", message.isAcked ? 1 : 0);
        value.put("is_deliveryed", message.isDelivered ? 1 : 0);
        value.put("is_local_msg", message.isLocalMsg ? 1 : 0);
        value.put("participant", message.getParticipantUid());
        value.put("msg_body", message.getMsgBodyData());
        value.put("msg_detail", message.getMsgDetailData());
        value.put("msg_attribute", message.getExtraAttributes());
        value.put("second_key", message.getSecondKey());

        value.put("is_history_msg", message.mIsHistoryMsg ? 1 : 0);
        value.put("all_flag", message.mGroupAllFlag ? 1 : 0);
        value.put("server_msg_id", message.mServerMsgID);
        // save uid
        value.put("from_uid", message.mFromContact.mId);
        value.put("inner_uid", message.mInnerUid);
        // 初始化消息类型、来源和user数据
        value.put("msg_type", message.mMsgType);
        value.put("MSG_SOURCE", message.mMsgSource);
        value.put("user_data", message.mUserData);
        // Group rows take group_id from the recipient contact. Single-chat rows store group_id 0,
        // which is what the single-chat queries filter on. For any other chat type, neither
        // group_id nor official_id is put into the row.
        if (message.mChatType == 1) {
            value.put("group_id", message.mToContact.mId);
            value.put("official_id", 0);
        } else if (message.mChatType == 0) {
            value.put("group_id", 0);
            value.put("official_id", 0);
        }
        return value;
    }


    /**
     * 查询历史消息
     */
    public static List<IMMessage> queryChatMessages(final long participantUid, final int chat_type, long minServerMsgId, long msgId, int limit) {
        // Returned empty when the query fails or the parser yields null.
        final List<IMMessage> resultMsg = new ArrayList<IMMessage>();
        // This starting condition is replaced for chat types 0, 1 and 2.
        String msgIdWhere = "participant=" + participantUid + " and group_id=0 and official_id=0";
        String columnAndTable;
        if (chat_type == 1) {
            // Group and official chats page by local _id, taking rows below msgId. The rows are
            // ordered by is_history_msg and then _id descending, so each page is the next older
            // block.
            msgIdWhere = "group_id=" + participantUid + " and msg_id>0" + " and _id<" + msgId;
            columnAndTable = "is_history_msg,_id DESC LIMIT " + limit;
        } else if (chat_type == 0) {
            // Single chat pages by server id instead of local id, and also accepts a null
            // official_id. For example, minServerMsgId 500 with limit 20 yields at most 20 rows,
            // starting at server_msg_id 499 and going down.
            msgIdWhere = "participant=" + participantUid + " and group_id=0 and ( official_id=0 or official_id is null )" + " and server_msg_id<" + minServerMsgId;
            columnAndTable = "server_msg_id DESC LIMIT " + limit;
        } else if (chat_type == 2) {
            msgIdWhere = "participant=" + participantUid + " and msg_id>0" + " and official_id = " + participantUid + " and _id<" + msgId;
            columnAndTable = "is_history_msg,_id DESC LIMIT " + limit;
        } else {
            columnAndTable = "";
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder s = new StringBuilder();

        // The column names are joined with commas and the trailing comma is removed, giving
        // "msg_dir,msg_media_type,...,user_data".
        for (String string : ChatMessageDao.getChatColumns()) {
            sb.append(string);
            sb.append(",");
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        s.append("select ").append(sb.toString())
                .append(" from ").append("chat")
                .append(" where ").append(msgIdWhere)
                .append(" order by ").append(columnAndTable);
        final String mSql = s.toString();
        // The tag includes both the participant and the current thread's string form, so loads for
        // the same peer from different threads get different tags.
        final String mTag = MSG_PREFIX + "load_chat_immsg_" + participantUid + Thread.currentThread();
        DbRequest<List<IMMessage>> request = new DbRequest<List<IMMessage>>(new TableQueryRequest(mSql)) {

            @Override
            public CursorParser getParser() {
                return new CursorParser() {

                    @Override
                    public Object parseDataWithCursor(Cursor cursor) {
                        return parse(cursor);
                    }

                    public List<IMMessage> parse(Cursor cursor) {
                        List<IMMessage> result = new ArrayList<IMMessage>();
                        // The rows come newest first because of the DESC ordering. Inserting each
                        // new row at index 0 reverses them, so the list ends oldest first. For
                        // example, rows with ids 30, 29 and 28 become [28, 29, 30].
                        while (cursor.moveToNext()) {
                            IMMessage msg = ChatMessageDao.cursorToMessage(participantUid, chat_type, cursor);
                            int position = 0;
                            if (chat_type == 0 && participantUid == 100L) { // 账号100的消息按查询顺序追加，其余插到最前
                                position = result.size();
                            }
                            // A row equal to one already collected is skipped. Equality is decided
                            // by IMMessage.equals.
                            if (result.contains(msg)) {
                                continue;
                            }
                            // Only direction-1 messages whose status is not 1 are checked for
                            // contacts. When the check stops the loop, the rows collected before
                            // it are still returned, and the older rows after it are left out.
                            if (msg.mMsgDirect == 1 && msg.mMsgStatus != 1) {
                                if (msg.mFromContact == null || msg.mFromContact.mId == 0 || msg.mToContact == null || msg.mToContact.mId == 0) {
                                    break; // 联系人不完整时停止读取后续消息
                                } else {
                                    result.add(position, msg);
                                }
                            } else {
                                result.add(position, msg);
                            }
                        }
                        return result;
                    }

                };
            }
        };

        // The result is read as soon as executeWrapped returns, so this method depends on that
        // call having run the parser by then.
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request, mTag));
        Result2 ret = request.getResult();
        if (ret.success && ret.data != null) {
            // The cast holds because the parser above always returns a List<IMMessage>.
            return (List<IMMessage>) ret.data;
        }
        return resultMsg;
    }

    /**
     * 按msgid查询消息
     */
    public static IMMessage getMessageByMsgId(final long participantUid, final long msgId, final int chat_type) {
        // Ids of zero or below return null without running any query.
        if (msgId <= 0) {
            return null;
        }
        // The condition matches on msg_id alone. participantUid only affects how cursorToMessage
        // assigns the contacts.
        String columnAndTable = "msg_id" + " = " + msgId;

        StringBuilder sb = new StringBuilder();
        StringBuilder s = new StringBuilder();

        for (String string : ChatMessageDao.getChatColumns()) {
            sb.append(string);
            sb.append(",");
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        s.append("select ").append(sb.toString())
                .append(" from ").append("chat")
                .append(" where ").append(columnAndTable);

        final String mSql = s.toString();
        final String mTag = MSG_PREFIX + "get_chat_with_msgid_" + msgId;
        DbRequest<IMMessage> request = new DbRequest<IMMessage>(new TableQueryRequest(mSql)) {

            @Override
            public CursorParser getParser() {
                return new CursorParser() {

                    @Override
                    public Object parseDataWithCursor(Cursor cursor) {
                        return parse(cursor);
                    }

                    public IMMessage parse(Cursor cursor) {
                        IMMessage msg = null;
                        // Only the first matching row is mapped, and any further rows are ignored.
                        if (cursor.moveToNext()) {
                            msg = ChatMessageDao.cursorToMessage(participantUid, chat_type, cursor);
                        }
                        return msg;
                    }
                };
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request, mTag));
        Result2 result = request.getResult();
        if (result.success && result.data != null) {
            return (IMMessage) result.data;
        }
        return null;

    }

    /**
     * 查询媒体消息
     */
    public static List<IMMessage> queryMessagesByMediaType(final long participantUid, final int chat_type, long minServerMsgId, int mediaType, int limit) {
        List<IMMessage> resultMsg = new ArrayList<IMMessage>();
        // Only chat type 0 gets a real filter. It uses <= where queryChatMessages uses <, so the
        // message whose server id equals minServerMsgId is included. For example, a limit of 10 at
        // 500 returns ids 500 and below.
        String msgIdWhere = "participant=" + participantUid;
        String columnAndTable;
        if (chat_type == 0) {
            msgIdWhere = "participant=" + participantUid + " and group_id=0";
            msgIdWhere += " and server_msg_id<=" + minServerMsgId + " and msg_media_type=" + mediaType;
            columnAndTable = "server_msg_id DESC LIMIT " + limit;
        } else {
            columnAndTable = "";
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder s = new StringBuilder();

        for (String string : ChatMessageDao.getChatColumns()) {
            sb.append(string);
            sb.append(",");
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        s.append("select ").append(sb.toString())
                .append(" from ").append("chat")
                .append(" where ").append(msgIdWhere)
                .append(" order by ").append(columnAndTable);
        final String mSql = s.toString();
        // Unlike the history load, this tag does not include the thread.
        final String mTag = MSG_PREFIX + "load_chat_msg_by_media_type_" + participantUid;

        DbRequest<List<IMMessage>> request = new DbRequest<List<IMMessage>>(new TableQueryRequest(mSql)) {

            @Override
            public CursorParser getParser() {
                return new CursorParser() {

                    @Override
                    public Object parseDataWithCursor(Cursor cursor) {
                        return parse(cursor);
                    }

                    public List<IMMessage> parse(Cursor cursor) {
                        List<IMMessage> result = new ArrayList<IMMessage>();
                        // The parsing matches queryChatMessages: rows are reversed into
                        // oldest-first order, duplicates are skipped, and the scan stops at the
                        // first direction-1, non-1-status message that has an incomplete contact.
                        while (cursor.moveToNext()) {
                            IMMessage msg = ChatMessageDao.cursorToMessage(participantUid, chat_type, cursor);
                            int position = 0;
                            if (chat_type == 0 && participantUid == 100L) { // 账号100的消息按查询顺序追加，其余插到最前
                                position = result.size();
                            }
                            if (result.contains(msg)) {
                                continue;
                            }
                            if (msg.mMsgDirect == 1 && msg.mMsgStatus != 1) {
                                if (msg.mFromContact == null || msg.mFromContact.mId == 0 || msg.mToContact == null || msg.mToContact.mId == 0) {
                                    break; // 联系人不完整时停止读取后续消息
                                } else {
                                    result.add(position, msg);
                                }
                            } else {

                                result.add(position, msg);
                            }
                        }
                        return result;
                    }

                };
            }

        };

        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request, mTag));
        Result2 ret = request.getResult();
        if (ret.success && ret.data != null) {
            return (List<IMMessage>) ret.data;
        }
        return resultMsg;
    }

    /**
     * 查询发送失败的消息
     */
    public static List<IMMessage> queryFailedMessages(final int chat_type, long timeoutTime) {
        List<IMMessage> resultMsg = new ArrayList<IMMessage>();
        String where;
        String columnAndTable;
        if (chat_type == 0) {
            where = "group_id=0 and msg_status=2 and msg_time>=" + timeoutTime;
            columnAndTable = "server_msg_id ASC";
        } else {
            where = "group_id=0";
            columnAndTable = "";
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder s = new StringBuilder();

        for (String string : ChatMessageDao.getChatColumns()) {
            sb.append(string);
            sb.append(",");
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        s.append("select ").append(sb.toString())
                .append(" from ").append("chat")
                .append(" where ").append(where)
                .append(" order by ").append(columnAndTable);
        final String mSql = s.toString();

        DbRequest<List<IMMessage>> request = new DbRequest<List<IMMessage>>(new TableQueryRequest(mSql)) {

            @Override
            public CursorParser getParser() {
                return new CursorParser() {

                    @Override
                    public Object parseDataWithCursor(Cursor cursor) {
                        return parse(cursor);
                    }

                    public List<IMMessage> parse(Cursor cursor) {
                        List<IMMessage> result = new ArrayList<IMMessage>();
                        while (cursor.moveToNext()) {
                            // Each row supplies its own participant as the peer, because the rows
                            // can come from different conversations. Unlike the paged queries,
                            // messages are appended in query order, so the list stays in ascending
                            // order.
                            IMMessage msg = ChatMessageDao.cursorToMessageForParticipant(chat_type, cursor);
                            if (result.contains(msg)) {
                                continue;
                            }
                            if (msg.mMsgDirect == 1 && msg.mMsgStatus != 1) {
                                if (msg.mFromContact == null || msg.mFromContact.mId == 0 || msg.mToContact == null || msg.mToContact.mId == 0) {
                                    break; // 联系人不完整时停止读取后续消息
                                } else {
                                    result.add(msg);
                                }
                            } else {

                                result.add(msg);
                            }
                        }
                        return result;
                    }

                };
            }

        };

        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request, MSG_PREFIX + "load_chat_msg_by_fail"));
        Result2 ret = request.getResult();
        if (ret.success && ret.data != null) {
            return (List<IMMessage>) ret.data;
        }
        return resultMsg;
    }

    /**
     * The caller's where string goes into the UpdateRequest unchanged. The update is queued with
     * submit, so the method returns without waiting and reports no outcome.
     */
    public static void updateChatValues(String where, ContentValues value) {
        Map<String, ContentValues> values = new HashMap<String, ContentValues>();
        values.put(where, value);
        DbRequest<Integer> request = new DbRequest<Integer>(new UpdateRequest("chat", values)) {

            @Override
            public CursorParser getParser() {
                return null;
            }
        };
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(request, MSG_PREFIX + "update_values"));
    }

    /**
     * 保存消息并更新最近联系人
     */
    public static int saveMessagesWithContacts(List<IMMessage> msgs, final List<IMRecentContact> recentContacts) {
        // Builds a batch: an optional replace of the recent contacts, then, for each message, a
        // delete of any row with the same msg_id and participant followed by an insert of the new
        // row. The pair makes each save replace an older copy instead of adding a duplicate. The
        // whole batch runs in one SlowSqlTask through executeSync.
        List<DbRequest> tasks = new ArrayList<DbRequest>();
        if (recentContacts != null && !recentContacts.isEmpty()) {
            tasks.add(new NoResultRequest(new ReplaceRequest("recentcontact", RecentContactDao.toContentValuesList(recentContacts))));
        }
        if (msgs != null && !msgs.isEmpty()) {
            for (int idx = 0; idx < msgs.size(); idx++) {
                IMMessage msg = msgs.get(idx);
                // The delete is scoped to msg_id plus participant, so the same msg_id stored for
                // another participant is not removed.
                String del = "msg_id" + "=" + msg.mMsgID + " AND " + "participant" + "=" + msg.getParticipantUid();
                tasks.add(new NoResultRequest(new DeleteRequest("chat", del)));

                ContentValues value = toContentValues(msg);
                List<ContentValues> values = new ArrayList<>();
                values.add(value);
                tasks.add(new NoResultRequest(new InsertRequest("chat", values)));
            }
        }
        // Nothing runs when both lists are null or empty.
        if (tasks.isEmpty()) {
            return 0;
        }
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(tasks, MSG_PREFIX + "save_msg_with_contacts"));
        // Success is judged only by the result of the last request in the batch, which is the
        // final insert when messages exist. For example, three messages and a contact list give
        // seven requests, and the method returns 3 if the seventh succeeded.
        Result2 ret = tasks.get(tasks.size() - 1).getResult();
        if (ret != null && ret.success) {
            return msgs == null ? 0 : msgs.size();
        }
        return 0;

    }


    /**
     * 保存群聊消息
     */
    public static int saveGroupMessagesWithContacts(List<IMMessage> msgs, final List<IMRecentContact> recentContacts) {
        if (msgs == null || msgs.isEmpty()) {
            return 0;
        }
        List<DbRequest> tasks = new ArrayList<DbRequest>();
        // The recent-contact replace is always queued first here, without the null or empty check
        // used in saveMessagesWithContacts.
        tasks.add(new NoResultRequest(new ReplaceRequest("recentcontact", RecentContactDao.toContentValuesList(recentContacts))));
        for (int idx = 0; idx < msgs.size(); idx++) {
            IMMessage msg = msgs.get(idx);
            String del = "group_id" + "=" + msg.mToContact.mId;
            tasks.add(new NoResultRequest(new DeleteRequest("chat", del)));
            ContentValues value = toContentValues(msg);
            List<ContentValues> values = new ArrayList<>();
            values.add(value);
            tasks.add(new NoResultRequest(new InsertRequest("chat", values)));
        }
        if (tasks.isEmpty()) {
            return 0;
        }
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(tasks, MSG_PREFIX + "save_msg_with_contacts"));
        Result2 ret = tasks.get(tasks.size() - 1).getResult();
        // The return value counts the messages given, not the rows the database reports.
        if (ret != null && ret.success) {
            return msgs.size();
        }
        return 0;

    }


    /**
     * 批量插入消息，返回插入结果
     */
    public static int saveMessages(long uid, int chat_type, List<IMMessage> msgs) {
        // Every message goes into one InsertRequest. The integer in the result is returned when
        // the request succeeded and carries data; otherwise the method returns 0.
        int ret = 0;
        if (msgs != null && !msgs.isEmpty()) {
            List<ContentValues> values = new ArrayList<>();
            for (IMMessage msg : msgs) {
                values.add(toContentValues(msg));
            }
            DbRequest<?> request = new NoResultRequest(new InsertRequest("chat", values));
            ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(request, MSG_PREFIX + "save_msg"));
            Result2 result2 = request.getResult();
            if (result2 != null && result2.success) {
                Object res = result2.data;
                if (res != null) {
                    ret = (Integer) res;
                }
            }
        }
        return ret;
    }


    public static void updateRecalledMessages(long participantUid, int chatType,
                                              List<IMMessage> messages) {
        // Builds a comma-separated id list; for example, ids 7 and 9 give "7,9".
        String strUids = "";
        for (int idx = 0; idx < messages.size(); idx++) {
            IMMessage msg = messages.get(idx);
            strUids += msg.mMsgID + ",";
        }
        if (strUids.length() > 0) {
            strUids = strUids.substring(0, strUids.length() - 1);
        }
        String where = "msg_id" + " in(" + strUids + ")"
                + " and participant=" + participantUid;

        // Asks which of the recalled ids are already stored for this participant. Only those rows
        // are updated later, so recalls for messages that were never saved change nothing.
        List<Long> matchedMsgIds = ImStorage.listLongQuery(ImStorage.buildSelectSql("chat",
                new String[]{"msg_id"}, where, null), MSG_PREFIX + "query_should_msgid");

        List<IMMessage> matchedMessages = new ArrayList<IMMessage>();
        for (IMMessage msg : messages) {
            // Logs, for each message, whether the lookup returned a list and whether the message's
            // id was in it, before any filtering.
            ImLog.info("[RecallTrace] dbMatch msgId=" + msg.mMsgID
                    + " serverMsgId=" + msg.mServerMsgID
                    + " participant=" + participantUid
                    + " queryReturned=" + (matchedMsgIds != null)
                    + " matched=" + (matchedMsgIds != null && matchedMsgIds.contains(msg.mMsgID)));
        }
        if (matchedMsgIds != null && !matchedMsgIds.isEmpty()) {
            for (IMMessage msg : messages) {
                if (matchedMsgIds.contains(msg.mMsgID)) {
                    matchedMessages.add(msg);
                }
            }
        }
        if (matchedMessages.isEmpty()) {
            return;
        }
        // Each matched message gets its own condition and values in one UpdateRequest. The update
        // replaces the media type, body, detail, type, source and user data, and leaves status,
        // time and the flags as they were. It is queued with submit and not awaited.
        Map<String, ContentValues> updates = new HashMap<String, ContentValues>();
        for (IMMessage msg : matchedMessages) {
            ContentValues value = new ContentValues();
            value.put("msg_media_type", msg.getMediaType());
            value.put("msg_body", msg.getMsgBodyData());
            value.put("msg_detail", msg.getMsgDetailData());
            value.put("msg_type", msg.mMsgType);
            value.put("MSG_SOURCE", msg.mMsgSource);
            value.put("user_data", msg.mUserData);
            String updateWhere = "msg_id" + "=" + msg.mMsgID
                    + " and participant=" + participantUid;
            updates.put(updateWhere, value);
            ImLog.info("[RecallTrace] dbEnqueue msgId=" + msg.mMsgID
                    + " serverMsgId=" + msg.mServerMsgID
                    + " participant=" + participantUid
                    + " predicateHash=" + updateWhere.hashCode());
        }
        DbRequest<?> request = new NoResultRequest(new UpdateRequest("chat", updates));
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(request, MSG_PREFIX + "update_recall_msg"));
    }


    /**
     * 过滤出需要插入的新消息
     */
    public synchronized static List<IMMessage> filterNewMessages(final long participantUid, int chat_type, List<IMMessage> msgs) {
        // Synchronized on the class, which makes calls to this method run one at a time. Group
        // chats match on group_id, and other chat types match on participant.
        int size = msgs.size();
        String strUids = "";
        for (int idx = 0; idx < size; idx++) {
            IMMessage msg = msgs.get(idx);
            strUids += msg.mMsgID + ",";
        }
        if (strUids.length() > 0) {
            strUids = strUids.substring(0, strUids.length() - 1);
        }
        String mSql;
        String where = "msg_id" + " in(" + strUids + ")"
                + " and participant=" + participantUid;
        if (chat_type == 1) {
            where = "msg_id" + " in(" + strUids + ")"
                    + " and group_id=" + participantUid;
        }
        mSql = ImStorage.buildSelectSql("chat", new String[]{"msg_id"}, where, null);

        final String mTag = MSG_PREFIX + "query_should_msgid";
        List<Long> oriMsgIds = ImStorage.listLongQuery(mSql, mTag);

        List<IMMessage> shouldSaveMessages = new ArrayList<IMMessage>();
        // Keeps messages whose msg_id is not already stored and that are not marked as temporary.
        if (oriMsgIds != null && !oriMsgIds.isEmpty()) {
            for (int idx = 0; idx < size; idx++) {
                IMMessage msg = msgs.get(idx);
                if (!oriMsgIds.contains(msg.mMsgID) && !msg.mIsTempMsg) {
                    shouldSaveMessages.add(msg);
                }
            }
        } else {
            // When no stored ids are found, the caller's own list object is returned as it is,
            // without the mIsTempMsg check.
            shouldSaveMessages = msgs;
        }
        return shouldSaveMessages;
    }


    public static void deleteMessagesByIds(List<Long> ids, int chat_type) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(" in (");
        for (Long id : ids) {
            strBuilder.append(id);
            strBuilder.append(",");
        }
        // The guard above ensures at least one id, so there is always a trailing comma to remove.
        // For example, ids [4, 8] give " in (4,8)".
        strBuilder.deleteCharAt(strBuilder.length() - 1);
        strBuilder.append(")");
        String uids = strBuilder.toString();
        String where;
        // Chat types 0, 1 and 2 delete by participant, group_id and official_id respectively. Any
        // other type deletes rows that match the ids in any of the three columns. The delete is
        // queued with submit and not awaited.
        if (chat_type == 0) {
            where = "participant" + uids;
        } else if (chat_type == 1) {
            where = "group_id" + uids;
        } else if (chat_type == 2) {
            where = "official_id" + uids;
        } else {
            where = "participant" + uids + " or " + "group_id" + uids + " or " + "official_id" + uids;
        }

        DbRequest<Integer> request = new DbRequest<Integer>(new DeleteRequest("chat", where)) {

            @Override
            public CursorParser getParser() {
                return null;
            }
        };

        ImDatabaseManager.getInstance().submit(new SlowSqlTask(request, MSG_PREFIX + "delete_msg"));
    }


    /**
     * 检查消息是否存在
     */
    public static boolean hasMessage(long id) {
        if (id == 0) {
            return true;
        }

        // Matches msg_id in any conversation. The result is true when at least one _id comes back.
        String where = "msg_id" + "=" + id;
        String mSql = ImStorage.buildSelectSql("chat", new String[]{"_id"}, where, null);
        final String mTag = MSG_PREFIX + "msg_exist_" + id + Thread.currentThread();
        List<Long> results = ImStorage.listLongQuery(mSql, mTag);
        return results != null && results.size() > 0;
    }


    private static void deleteChatWhere(String where) {
        // A null or empty condition returns early, so no DeleteRequest is built without a where
        // clause. Otherwise the delete runs synchronously.
        if (TextUtils.isEmpty(where)) {
            return;
        }
        ImDatabaseManager.getInstance()
                .executeSync(new SlowSqlTask(
                                new NoResultRequest(
                                        new DeleteRequest("chat", where)
                                ),
                                MSG_PREFIX + "delete_msg")
                );
    }

    public static void deleteMessagesBySecondKey(IMMessage msg) {
        if (msg.mMsgContent == null) {
            return;
        }
        // 转义单引号
        deleteChatWhere("second_key" + "='" + String.valueOf(msg.getSecondKey()).replace("'", "''") + "'");
    }

    public static void deleteMessage(long msgId) {
        // Deletes every row with this msg_id, whatever its participant.
        deleteChatWhere("msg_id" + "=" + msgId);
    }

    /**
     * Reads the current msg_attribute JSON, merges the given entries into it, and writes the
     * merged JSON back. Keys in attributes replace stored keys with the same name. The read goes
     * through executeWrapped and the write through a separate executeSync. A zero id or an empty
     * or null map does nothing.
     */
    public static void updateAttributes(long msgId, Map<String, Object> attributes) {
        if (msgId == 0 || attributes == null || attributes.size() == 0) {
            return;
        }
        String where = "msg_id" + "=" + msgId;
        String mSql = ImStorage.buildSelectSql("chat", new String[]{"msg_attribute"}, where, null);
        final String mTag = MSG_PREFIX + "update_attr";
        DbRequest<String> request = new DbRequest<String>(new TableQueryRequest(mSql)) {

            @Override
            public CursorParser getParser() {
                return cursor -> readAttribute(cursor);
            }

            private String readAttribute(Cursor cursor) {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
                return "";
            }

        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request, mTag));
        Result2 result = request.getResult();
        if (result.success) {
            String attribute = (String) result.data;
            Map<String, Object> attributeMap = IMUtils.parseAttributes(attribute);
            // A missing or unparsable stored value leaves a null map, which is replaced by an
            // empty one so the new entries are still written.
            if (attributeMap == null) {
                attributeMap = new HashMap<String, Object>();
            }
            attributeMap.putAll(attributes);

            ContentValues value = new ContentValues();
            value.put("msg_attribute", IMUtils.getAttributesOfJsonStr(attributeMap));
            String updateWhere = "msg_id" + "=" + msgId;
            Map<String, ContentValues> updates = new HashMap<String, ContentValues>();
            updates.put(updateWhere, value);
            DbRequest<?> dbRequest = new NoResultRequest(new UpdateRequest("chat", updates));
            ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(dbRequest, MSG_PREFIX + "update_attr"));
        }
    }

    public static long getMaxServerMsgId(long pId) {
        // Returns the largest server_msg_id stored for this participant, using
        // ImStorage.longQuery.
        String mSql = "select max(server_msg_id) from chat where participant = " + pId;
        final String mTag = MSG_PREFIX + "max_sid_withid";
        return ImStorage.longQuery(mSql, mTag);
    }

    public static IMMessage getLatestMessage(long pId, int chat_type) {
        String mSql = "select max(server_msg_id) from chat where participant = " + pId;
        final String mTag = MSG_PREFIX + "max_sid_withmsg";
        long msgId = ImStorage.longQuery(mSql, mTag);
        // A result of zero or below returns null without a second query.
        if (msgId > 0) {
            return ChatMessageDao.getMessageByMsgId(pId, msgId, chat_type);
        } else {
            return null;
        }
    }

}
