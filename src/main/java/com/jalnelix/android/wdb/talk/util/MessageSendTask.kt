/*
 * Runs one send on an executor thread. It may store the message in TalkDataStore, runs the
 * content's perSend step, sends a copy through LinkManager, and then blocks for up to 10 seconds
 * until MessageSendHelper hands over an ack through onAck. ackWaiter is the only link between the
 * waiting run thread and the thread that delivers the ack, so the ack has to reach the same
 * instance that MessageSendHelper registered. The outcome sets message.status to 2 or 3 and goes
 * to the optional callback; on success the stored copy is also deleted.
 */
package com.jalnelix.android.wdb.talk.util

import android.text.TextUtils

import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.link.LinkManager

import melrelor.talkdb.TalkDataStore

class MessageSendTask(
    val message: Message,
    private val callback: MessageSendHelper.MessageSendCallback? = null
) : Runnable {

    private val logger = UserSession.getLogger()
    private val ackWaiter = AckWaiter<MessageSendHelper.MessageSendAck>()

    override fun run() {
        // Store message in database
        if (message.status == 0 && message.serverMsgId != Long.MAX_VALUE) {
            if (message.senderInfo != null && !TextUtils.isEmpty(message.senderInfo!!.mId) &&
                message.senderInfo != null && !TextUtils.isEmpty(message.senderInfo!!.name)) {
                TalkDataStore.saveMessage(message)
            }
            logger.d("insert db --> $message")
        }
        // Once status is 1, running the same message again skips the save step above.
        message.status = 1

        // Pre-send processing
        val preSendResult = message.messageContent.perSend()
        if (preSendResult == null || preSendResult.perSendCode != 0) {
            // A null perSend result is reported as code 10 "persend time out". Any nonzero code
            // fails with the result's own code and text, and nothing is sent.
            val errorResult = preSendResult ?: MessageSendHelper.MessagePerSendResult(10, "persend time out")
            onSendFailed(MessageSendHelper.MessageSendAck(errorResult.perSendCode, errorResult.perSendMsg, message))
        } else {
            val sendStartTime = System.currentTimeMillis()
            // The outgoing copy carries serverMsgId 0, while the original message keeps its own
            // fields until onSendSuccess overwrites them.
            val messageToSend = Message(message.senderId, message.groupId, message.messageContent).apply {
                serverMsgId = 0 // The outgoing copy has no server id yet
                clientMsgId = message.clientMsgId
                timestamp = message.timestamp
                status = message.status
                senderInfo = message.senderInfo
            }
            LinkManager.getInstance().sendMessage(messageToSend)

            logger.d("sending --> $message")
            // Returns null if onAck is not called within 10000 ms.
            val ack = ackWaiter.awaitTimeout(10000) // 10 second timeout
            if (ack == null) {
                onSendFailed(MessageSendHelper.MessageSendAck(1, "send time out", message))
                return
            } else {
                TalkEventReporter.reportMessageSendAck(
                    message,
                    message.senderId,
                    ack.respCode,
                    ack.respDetail
                )
                // Any code other than 200000 fails; for example, 300002 goes to onSendFailed,
                // which also calls TalkUtils.checkRealCertify.
                if (ack.respCode != 200000) {
                    onSendFailed(ack)
                } else {
                    onSendSuccess(ack)
                }
            }
            // The elapsed time is logged only after an ack, because a timeout returns early.
            val sendCastTime = System.currentTimeMillis() - sendStartTime
            logger.i("msg send cast $sendCastTime ms")
        }
    }

    private fun onSendSuccess(ack: MessageSendHelper.MessageSendAck) {
        message.status = 2
        // The server id and time come from the message inside the ack.
        message.serverMsgId = ack.msg.serverMsgId
        message.timestamp = ack.msg.timestamp
        callback?.callback(ack.respCode, ack.respDetail)
        logger.d("send success --> $message")
        TalkDataStore.deleteMessage(message)
    }

    private fun onSendFailed(ack: MessageSendHelper.MessageSendAck?) {
        message.status = 3
        // A null ack is broadcast with respCode 0.
        MessageSendHelper.broadcastSendStatus(message, MessageSendHelper.SEND_STATUS_FAILED, ack?.respCode ?: 0)
        if (ack != null) {
            if (ack.respCode == 300002) {
                TalkUtils.checkRealCertify(null)
            }
            callback?.callback(ack.respCode, ack.respDetail)
        } else {
            callback?.callback(1, "send time out")
            MessageSendHelper.removePending(message)
        }
        logger.d("send fail ${ack?.respCode}  ${ack?.respDetail}  ")
    }

    /**
     * Handles the server's acknowledgment for this message.
     */
    fun onAck(ack: MessageSendHelper.MessageSendAck) {
        // Wakes the run thread waiting in awaitTimeout.
        ackWaiter.release(ack)
    }
}
