/*
 * Builds analytics events for chat messages and the mention feature and hands them to
 * WDUT.trackClickEvent under fixed event names. Each method copies properties from the message or
 * group config into a fresh map. The message events also add the client and server ids, message
 * type, a report-time timestamp and the device id. Nothing is kept between calls.
 */
package com.jalnelix.android.wdb.talk.util

import com.fenvolin.qualator.buyer.util.LogUtil
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.talk.TalkConfigHolder
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.model.GroupConfigBean
import java.util.HashMap

object TalkEventReporter {

    /** The reporter as Java callers name it. */
    @JvmField
    val instance: TalkEventReporter = this

    fun reportMessageSend(message: Message) {
        val properties = HashMap<String, Any?>(7)
        // Null when the message has no sender info; the null value is still put in the map.
        val userId = message.senderInfo?.mId
        properties["userId"] = userId
        properties["groupId"] = message.groupId
        // Taken at the moment of reporting, not from the message, and sent as a decimal string.
        properties["localTimestamp"] = System.currentTimeMillis().toString()
        // Kotlin's toString on a nullable value yields the text "null", so this key always holds a
        // string.
        properties["clientMsgId"] = message.clientMsgId.toString()
        properties["osType"] = "Android"
        properties["msgType"] = message.messageType.value.toString()
        properties["deviceId"] = WDUT.getCUIDSync()
        WDUT.trackClickEvent("talk_report_msg_send", properties)
        LogUtil.getLogger().d("talk_report_msg_send $message")
    }

    fun reportMessageSendAck(
        message: Message,
        userId: String,
        respCode: Int,
        respDetail: String
    ) {
        val properties = HashMap<String, Any?>(10)
        properties["userId"] = userId
        properties["groupId"] = message.groupId
        properties["clientMsgId"] = message.clientMsgId.toString()
        properties["osType"] = "Android"
        properties["msgType"] = message.messageType.value.toString()
        properties["localTimestamp"] = System.currentTimeMillis().toString()
        properties["deviceId"] = WDUT.getCUIDSync()
        properties["serverMsgId"] = message.serverMsgId.toString()
        // Unlike the ids, the response code is stored as an Int.
        properties["respCode"] = respCode
        properties["respDetail"] = respDetail
        WDUT.trackClickEvent("talk_report_msg_send_ack", properties)
        LogUtil.getLogger().d("talk_report_msg_send_ack $message")
    }

    fun reportMessageReceiveSelf(message: Message) {
        val properties = HashMap<String, Any?>(8)
        val userId = message.senderInfo?.mId
        properties["userId"] = userId
        properties["groupId"] = message.groupId
        properties["clientMsgId"] = message.clientMsgId.toString()
        properties["osType"] = "Android"
        properties["msgType"] = message.messageType.value.toString()
        properties["localTimestamp"] = System.currentTimeMillis().toString()
        properties["deviceId"] = WDUT.getCUIDSync()
        properties["serverMsgId"] = message.serverMsgId.toString()
        // The map is built first, but the event is tracked only for the current user's own
        // messages. With no login, getUserId returns an empty string, and a message without sender
        // info never matches.
        if (message.senderInfo?.mId == UserSession.getUserId()) {
            WDUT.trackClickEvent("talk_report_msg_receive_self", properties)
            LogUtil.getLogger().d("talk_report_msg_receive_self $message")
        }
    }

    fun reportAtClick(groupConfigBean: GroupConfigBean, groupId: String) {
        val properties = HashMap<String, Any?>(3)
        properties["referenceId"] = groupConfigBean.referenceId
        properties["type"] = groupConfigBean.type
        properties["groupId"] = groupId
        WDUT.trackClickEvent("talk_at_click", properties)
    }

    fun reportAtOverLimit(groupConfigBean: GroupConfigBean, groupId: String) {
        val properties = HashMap<String, Any?>(5)
        // The group's own limit goes under "limit" and the app-wide value from TalkConfigHolder
        // under "allLimit", so both appear in one event.
        properties["limit"] = groupConfigBean.allLimit
        properties["allLimit"] = TalkConfigHolder.allLimit
        properties["referenceId"] = groupConfigBean.referenceId
        properties["groupId"] = groupId
        properties["type"] = groupConfigBean.type
        WDUT.trackClickEvent("talk_at_over_limit", properties)
    }

}
