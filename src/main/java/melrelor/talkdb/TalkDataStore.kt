/*
 * Persists key/value config and chat messages through TalkDBManager, using the application context
 * from Globals; when that context is missing, writes are dropped and reads return null. Writes are
 * queued on TalkDBManager's single-thread executor. Reads build SQL with escaped string literals
 * and run either synchronously or through a callback. parseMessages turns each message row back
 * into a Message and closes the cursor, whichever load method supplied it.
 */
package melrelor.talkdb

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.text.TextUtils
import com.fenvolin.Globals
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.util.JsonUtils

object TalkDataStore {
    /**
     * Replaces a value by deleting and then inserting. Both steps are queued on the same
     * single-thread executor, so the delete runs first. Since the config table has no unique key,
     * this is what keeps one row per key.
     */
    fun saveConfig(key: String, value: String) {
        Globals.getApplication()?.applicationContext?.let { context ->
            val delete = "DELETE from ${TalkContract.ConfigColumns.TABLE_NAME} " +
                    "WHERE ${TalkContract.ConfigColumns.KEY} = ${DatabaseUtils.sqlEscapeString(key)} ;"
            TalkDBManager.execSqlAsync(context, delete)

            val values = ContentValues()
            values.put(TalkContract.ConfigColumns.KEY, key)
            values.put(TalkContract.ConfigColumns.VALUE, value)
            TalkDBManager.insertAsync(context, values, TalkContract.ConfigColumns.TABLE_NAME)
        }
    }

    /**
     * Reads synchronously without waiting for queued writes, so right after saveConfig it can
     * still return the old value or null.
     */
    fun getConfig(key: String): String? {
        // sqlEscapeString wraps the key in single quotes and doubles any inner ones, so it's
        // becomes 'it''s'.
        Globals.getApplication()?.applicationContext?.let { context ->
            val query = "SELECT * " +
                    "FROM ${TalkContract.ConfigColumns.TABLE_NAME} " +
                    "WHERE ${TalkContract.ConfigColumns.KEY} = ${DatabaseUtils.sqlEscapeString(key)} " +
                    "LIMIT 1;"
            val cursor = TalkDBManager.query(context, query) ?: return null

            try {
                if (cursor.moveToFirst()) {
                    val value = cursor.getString(cursor.getColumnIndexOrThrow(TalkContract.ConfigColumns.VALUE))
                    // A stored empty string reads back as null, the same as a missing key.
                    if (!TextUtils.isEmpty(value)) {
                        return value
                    }
                }
            } finally {
                cursor.close()
            }
        }
        return null
    }

    fun saveMessage(message: Message) {
        Globals.getApplication()?.applicationContext?.let { context ->
            val values = ContentValues()
            values.put(TalkContract.MessageColumns.SENDER_ID, message.senderId)
            values.put(TalkContract.MessageColumns.GROUP_ID, message.groupId)
            values.put(TalkContract.MessageColumns.MSG_TYPE, message.messageType.value)
            values.put(TalkContract.MessageColumns.MSG_TIME, message.timestamp)
            values.put(TalkContract.MessageColumns.CLIENT_MSG_ID, message.clientMsgId)
            values.put(TalkContract.MessageColumns.SERVER_MSG_ID, message.serverMsgId)
            values.put(TalkContract.MessageColumns.MSG_BODY, message.messageData)
            // Detail and extra are stored as the text from JsonUtils.getAttributesOfJsonStr and
            // passed back unchanged to AbsMessageContent.getMessageContent on load.
            values.put(TalkContract.MessageColumns.MSG_DETAIL, JsonUtils.getAttributesOfJsonStr(message.messageContent.msgDetail))
            values.put(TalkContract.MessageColumns.MSG_EXTRA, JsonUtils.getAttributesOfJsonStr(message.messageContent.msgExtra))
            // Nothing checks for an existing row, so saving the same message twice stores two
            // rows.
            TalkDBManager.insertAsync(context, values, TalkContract.MessageColumns.TABLE_NAME)
        }
    }



    /**
     * Removes every row matching both clientMsgId and sender. clientMsgId is written into the SQL
     * as it is, while senderId is escaped and quoted.
     */
    fun deleteMessage(message: Message) {
        Globals.getApplication()?.applicationContext?.let { context ->

            val delete = "DELETE from ${TalkContract.MessageColumns.TABLE_NAME} " +
                    "WHERE ${TalkContract.MessageColumns.CLIENT_MSG_ID} = ${message.clientMsgId} " +
                    "AND ${TalkContract.MessageColumns.SENDER_ID} = ${DatabaseUtils.sqlEscapeString(message.senderId)} "
            TalkDBManager.execSqlAsync(context, delete)
        }
    }

    fun loadMessages(senderId: String, groupId: String, callback: MessageListCallback? = null): MutableList<Message>? {
        Globals.getApplication()?.applicationContext?.let { context ->
            val query = "SELECT * " +
                    "FROM  ${TalkContract.MessageColumns.TABLE_NAME} " +
                    "WHERE ${TalkContract.MessageColumns.SENDER_ID} = ${DatabaseUtils.sqlEscapeString(senderId)} " +
                    "AND ${TalkContract.MessageColumns.GROUP_ID} = ${DatabaseUtils.sqlEscapeString(groupId)} " +
                    "ORDER BY ${TalkContract.MessageColumns.SERVER_MSG_ID} ASC " +
                    "LIMIT 100;"

            // Rows come in ascending serverMsgId order, capped at 100, so with stored ids 1 to 150
            // this returns ids 1 to 100. Without a callback the list is returned directly; with
            // one, null is returned and the list arrives on a background thread.
            if (callback == null) {
                return parseMessages(TalkDBManager.query(context, query))
            } else {
                TalkDBManager.query(context, query, object : CursorCallback {
                    override fun onCursorLoaded(cursor: Cursor) {
                        callback.onMessagesLoaded(parseMessages(cursor))
                    }
                })
                return null
            }
        }

        // Reached only when the application context is missing; the callback then gets null on the
        // caller's thread.
        callback?.onMessagesLoaded(null)
        return null
    }

    /**
     * 获取最近的消息列表（根据服务端消息Id）
     */
    fun loadLatestMessages(senderId: String, callback: MessageListCallback? = null): MutableList<Message>? {
        // The subquery picks, for each group of this sender, the highest serverMsgId. The outer
        // query returns rows whose serverMsgId is in that set, ordered by msgTime. For example,
        // group A with ids 3 and 7 and group B with id 5 gives the set {7, 5}.
        Globals.getApplication()?.applicationContext?.let { context ->
            val query = "SELECT * " +
                    "FROM ${TalkContract.MessageColumns.TABLE_NAME} " +
                    "WHERE ${TalkContract.MessageColumns.SERVER_MSG_ID} in (SELECT max(${TalkContract.MessageColumns.SERVER_MSG_ID}) " +
                    "FROM ${TalkContract.MessageColumns.TABLE_NAME} " +
                    "WHERE ${TalkContract.MessageColumns.SENDER_ID} = ${DatabaseUtils.sqlEscapeString(senderId)} " +
                    "GROUP BY ${TalkContract.MessageColumns.GROUP_ID} ) " +
                    "ORDER BY ${TalkContract.MessageColumns.MSG_TIME} ASC " +
                    "LIMIT 100;"

            if (callback == null) {
                return parseMessages(TalkDBManager.query(context, query))
            } else {
                TalkDBManager.query(context, query, object : CursorCallback {
                    override fun onCursorLoaded(cursor: Cursor) {
                        callback.onMessagesLoaded(parseMessages(cursor))
                    }
                })
                return null
            }
        }

        callback?.onMessagesLoaded(null)
        return null
    }

    /**
     * Returns null only for a null cursor, and an empty list when there are no rows. The cursor
     * starts before the first row, so moveToNext visits each row once. The cursor is closed even
     * when a missing column makes getColumnIndexOrThrow throw.
     */
    private fun parseMessages(cursor: Cursor?): MutableList<Message>? {
        if (cursor != null) {
            val messages = mutableListOf<Message>()
            try {
                while (cursor.moveToNext()) {
                    val senderId = cursor.getString(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.SENDER_ID))
                    val groupId = cursor.getString(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.GROUP_ID))
                    val messageType = cursor.getInt(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.MSG_TYPE))
                    val timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.MSG_TIME))
                    val clientMsgId = cursor.getLong(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.CLIENT_MSG_ID))
                    val serverMsgId = cursor.getLong(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.SERVER_MSG_ID))
                    val messageBody = cursor.getString(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.MSG_BODY))
                    val messageDetail = cursor.getString(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.MSG_DETAIL))
                    val messageExtra = cursor.getString(cursor.getColumnIndexOrThrow(TalkContract.MessageColumns.MSG_EXTRA))

                    val messageContent = AbsMessageContent.getMessageContent(messageType, messageBody, messageDetail, messageExtra)
                    val message = Message(senderId, groupId, messageContent)
                    message.timestamp = timestamp
                    message.serverMsgId = serverMsgId
                    message.clientMsgId = clientMsgId
                    // Every loaded message gets status 3; status is not a stored column.
                    message.status = 3
                    messages.add(message)
                }
            } finally {
                cursor.close()
            }
            return messages
        }
        return null
    }

    /**
     * Receives a list, possibly empty, after a successful query, or null when the application
     * context is missing.
     */
    interface MessageListCallback {
        fun onMessagesLoaded(messages: MutableList<Message>?)
    }
}
