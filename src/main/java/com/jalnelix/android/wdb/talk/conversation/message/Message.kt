/*
 * Holds one chat message: sender, group, ids, time and a polymorphic AbsMessageContent that
 * supplies the type, body and summary. toJsonString and getInfoWithoutExtra turn a message into
 * JSON or a map, and jsonToObject and mapToObject rebuild it, choosing the content class by
 * msgType through AbsMessageContent.getMessageContent. Identity uses groupId, senderId and
 * clientMsgId, while ordering uses serverMsgId. isSendDirect compares the sender with the
 * logged-in user and decides whether the stored status is shown.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import android.text.TextUtils
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo
import com.jalnelix.android.wdb.talk.util.JsonUtils
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.talk.util.UserSession
import java.io.Serializable

/**
 * 消息结构
 */
class Message(val senderId: String, val groupId: String, var messageContent: AbsMessageContent) : Serializable, Comparable<Message> {

    /**
     * Long.MAX_VALUE until the server assigns an id, so unacknowledged messages sort after every
     * message that has one in compareTo.
     */
    var serverMsgId: Long = java.lang.Long.MAX_VALUE
    /**
     * nanoTime gives the local id used for equality and hashing before any server id exists.
     */
    var clientMsgId: Long = System.nanoTime()
    var timestamp: Long = System.currentTimeMillis()
    var msgScope: Int = 0
    var degradeStyle: Int = 0
    var senderInfo: GroupMemberInfo? = null

    val messageSubType: Int
        get() = messageContent.subType

    val isBlackUser: Boolean
        get() = messageContent.isBlackUser

    var status: Int = 0

    get() {
        return if (isSendDirect) {
            field
        } else {
            Status.SEND
        }
    }

    val messageData: String
        get() = if (this.degradeStyle == 1) {
            "你有一条新消息，当前版本暂不支持查看，升级App即可查看全部"
        } else messageContent.messageBody

    val isSendDirect: Boolean
        get() = senderId == UserSession.userId

    val quoteMessage: Message?
        get() = messageContent.quoteMessage

    val messageType: MessageType
        get() = messageContent.messageType

    val summary: String
        get() = messageContent.summary

    fun setQuoteMessage(message: Message) {
        messageContent.quoteMessage = message
    }

    override fun toString(): String {
        return "groupid[" + groupId + "]" + " senderid[" + senderId + "] " + messageContent.toString()
    }

    override fun equals(other: Any?): Boolean {
        // The safe cast makes a non-Message compare groupId against null and return false before
        // the plain cast runs.
        return groupId == (other as? Message)?.groupId && senderId == (other as Message).senderId && clientMsgId == other.clientMsgId
    }

    override fun hashCode(): Int {
        // Hashing only clientMsgId stays consistent with equals, since equal messages share it.
        return clientMsgId.hashCode()
    }

    override fun compareTo(other: Message): Int {
        // Equal serverMsgIds give 0.
        return if (other.serverMsgId > serverMsgId) {
            -1
        } else if (other.serverMsgId < serverMsgId) {
            1
        } else {
            0
        }
    }

    object Status {
        const val CREATE = 0
        const val SENDING = 1
        const val SEND = 2
        const val SEND_FAIL = 3
    }

    /**
     * 消息内容的json格式
     * @return
     */
    fun toJsonString(): String {
        val msgMap = mutableMapOf<String, Any>()
        msgMap.put("groupId", groupId)
        msgMap.put("msgType", messageType.value)
        msgMap.put("clientMsgId", clientMsgId)
        msgMap.put("serverMsgId", serverMsgId)
        msgMap.put("msgTime", timestamp)
        msgMap.put("msgBody", messageContent.msgBody)
        // msgDetail and msgExtra are nested as JSON strings, and senderInfo becomes an empty
        // string when absent.
        msgMap.put("msgDetail", JsonUtils.getAttributesOfJsonStr(messageContent.msgDetail))
        msgMap.put("msgExtra", JsonUtils.getAttributesOfJsonStr(messageContent.msgExtra))
        val senderInfo = senderInfo?.toJsonString() ?: ""
        msgMap.put("senderInfo", senderInfo)

        return JsonUtils.getAttributesOfJsonStr(msgMap)
    }

    /**
     * 消息的信息包括发送该消息的人的信息，发送消息的ID等
     * 不包括消息的extra字段
     * @return
     */
    fun getInfoWithoutExtra(): Map<String, Any?> {
        // Carries the same fields as toJsonString minus msgExtra, returned as a map instead of a
        // string.
        val msgMap = mutableMapOf<String, Any?>()
        msgMap.put("groupId", groupId)
        msgMap.put("msgType", messageType.value)
        msgMap.put("clientMsgId", clientMsgId)
        msgMap.put("serverMsgId", serverMsgId)
        msgMap.put("msgTime", timestamp)
        msgMap.put("msgBody", messageContent.msgBody)
        msgMap.put("msgDetail", JsonUtils.getAttributesOfJsonStr(messageContent.msgDetail))
        val senderInfo = senderInfo?.toJsonString() ?: ""

        msgMap.put("senderInfo", senderInfo)

        return msgMap
    }

    companion object {

        /**
         * 将消息json字符串转为对象
         * @param jsonString
         * @return
         */
        fun jsonToObject(jsonString: String?): Message? {
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            val msgMap = JsonUtils.parseAttributes(jsonString)
            return if (msgMap != null) mapToObject(msgMap) else null

        }

        /**
         * 将消息map结构转为对象
         * @param msgMap
         * @return
         */
        fun mapToObject(msgMap: Map<String, Any?>?): Message? {
            if (msgMap == null) return null

            val groupId = msgMap["groupId"] as? String
            val msgType = TalkUtils.safeGetInteger(msgMap, "msgType")
            val clientMsgId = TalkUtils.safeGetLong(msgMap, "clientMsgId")
            val serverMsgId = TalkUtils.safeGetLong(msgMap, "serverMsgId")
            val msgTime = TalkUtils.safeGetLong(msgMap, "msgTime")
            val msgBody = msgMap["msgBody"] as? String

            var msgDetailObj = msgMap["msgDetail"]
            // msgDetail and msgExtra may arrive as maps or as JSON strings, so both shapes
            // produced by the methods above parse back.
            val msgDetailMap = if (msgDetailObj is Map<*, *>) msgDetailObj as? MutableMap<String, Any?> else JsonUtils.parseAttributes(msgDetailObj as? String)

            var msgExtraObj = msgMap["msgExtra"]
            val msgExtraMap = if (msgExtraObj is Map<*, *>) msgExtraObj as? MutableMap<String, Any?> else JsonUtils.parseAttributes(msgExtraObj as? String)


            val senderInfoObj = msgMap["senderInfo"]
            val senderInfo = if (senderInfoObj is Map<*, *>) GroupMemberInfo.mapToObject(senderInfoObj as Map<String, Any?>) else GroupMemberInfo.jsonToObject(senderInfoObj as? String)

            // A missing groupId or sender info yields null, while msgBody must be present, because
            // a null body throws at the !! below.
            if (groupId == null || senderInfo == null) return null
            val messageBody = AbsMessageContent.getMessageContent(msgType, msgBody!!, msgDetailMap, msgExtraMap)


            // The sender id comes from senderInfo rather than a top-level field, and every rebuilt
            // message is forced to status SEND.
            val message = Message(senderInfo.mId, groupId, messageBody)
            message.timestamp = msgTime
            message.serverMsgId = serverMsgId
            message.clientMsgId = clientMsgId
            message.status = Status.SEND
            message.senderInfo = senderInfo
            message.msgScope = TalkUtils.safeGetInteger(msgMap, "msgScope")
            val degradeStyle = TalkUtils.safeGetInteger(msgDetailMap, "degradeStyle")
            // A non-zero degradeStyle in msgDetail wins; for example, a detail value of 0 with a
            // top-level 1 gives 1.
            message.degradeStyle = if (degradeStyle != 0) degradeStyle else TalkUtils.safeGetInteger(msgMap, "degradeStyle")

            return message
        }
    }
}
