/*
 * Checks outgoing chat messages, registers each as a MessageSendTask keyed by clientMsgId, and
 * runs it on an executor, where it stays pending until an ack or removal clears it. A running task
 * blocks until onAck or onSendSuccess passes it a MessageSendAck for the same clientMsgId. Status
 * changes go out as local broadcasts whose extras depend on the status. Every access to the
 * pending map is synchronized, because send's caller, the ack methods and the task's own failure
 * path can all touch it from different threads.
 */
package com.jalnelix.android.wdb.talk.util

import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.talk.conversation.ConversationManager
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.conversation.message.MessageType

/**
 * Sends chat messages, tracks pending sends and broadcasts their send status.
 */
object MessageSendHelper {
    private val logger = UserSession.getLogger()
    
    // Message sending executors
    private val normalSendExecutor = ShadowExecutors.newCachedThreadPool("\u200bcom.jalnelix.android.wdb.talk.util.MessageSendHelper")
    /**
     * Image messages share one thread, so they go out one after another in submission order, while
     * other types can run at the same time on the cached pool.
     */
    private val imageSendExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.wdb.talk.util.MessageSendHelper")
    
    // Pending message tasks
    private val pendingTasks = HashMap<Long, MessageSendTask>()

    // Send status constants
    const val SEND_STATUS_SENDING = 1
    /**
     * MessageSendTask writes the same numbers 1, 2 and 3 into message.status as literals.
     */
    const val SEND_STATUS_SUCCESS = 2
    const val SEND_STATUS_FAILED = 3

    /**
     * Send message; image messages are sent one at a time on their own executor
     */
    fun send(message: Message, cb: MessageSendCallback? = null) {
        // Validate message before sending
        if (message.groupId.isEmpty() || message.senderId.isEmpty()) {
            // The message is rejected before any broadcast or registration, so the callback gets
            // -1 and nothing is queued.
            cb?.callback(-1, "Sender info error")
            return
        }

        val conversation = ConversationManager.getConversation(message.groupId)
        // With no conversation found, senderInfo becomes null, so MessageSendTask skips the
        // database save and the broadcast has no "senderName".
        message.senderInfo = conversation?.mSelfInfo
        
        logger.d("will send msg --> $message")
        TalkEventReporter.reportMessageSend(message)
        
        // Send message status broadcast
        broadcastSendStatus(message, SEND_STATUS_SENDING)
        
        val sendTask = MessageSendTask(message, cb)
        // The task is registered before it runs, so an ack that arrives while the send is in
        // flight can find it.
        synchronized(pendingTasks) { pendingTasks[message.clientMsgId] = sendTask }

        // Execute based on message type
        when (message.messageType) {
            MessageType.IMAGE -> imageSendExecutor.execute(sendTask)
            else -> normalSendExecutor.execute(sendTask)
        }
    }

    /**
     * Broadcast message send status
     */
    fun broadcastSendStatus(message: Message, sendStatus: Int, errcode: Int = 0, serverMsgId: Long = 0, msgTime: Long = 0) {
        // When isLiveAvailable returns false, no broadcast is sent for any status.
        if(!ModuleStateUtil.isLiveAvailable()){
            return
        }
        val msgBundle = Bundle()
        msgBundle.putString("groupId", message.groupId)
        msgBundle.putLong("clientMsgId", message.clientMsgId)
        msgBundle.putInt("sendStatus", sendStatus)
        message.messageContent?.let {
            msgBundle.putString("msgContent", it.msgBody)
        }
        message.senderInfo?.let {
            msgBundle.putString("senderName", it.name)
        }

        // A success broadcast adds serverMsgId and msgTime, a failure adds only respCode, and a
        // sending broadcast adds neither.
        if (sendStatus == SEND_STATUS_SUCCESS) {
            msgBundle.putLong("serverMsgId", serverMsgId)
            msgBundle.putLong("msgTime", msgTime)
        }

        if (sendStatus == SEND_STATUS_FAILED) {
            msgBundle.putInt("respCode", errcode)
        }

        // Send local broadcast
        val intent = Intent("com.jalnelix.android.wdb.talk.im.self.msg.send")
        intent.putExtra("info", msgBundle)
        LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent)
    }

    /**
     * Find pending message by client message ID
     */
    fun findPendingMessage(clientMsgId: Long): Message? {
        // Returns null once the task has been acked or removed.
        return synchronized(pendingTasks) { pendingTasks[clientMsgId] }?.message
    }

    /**
     * Handle message acknowledgment from server
     */
    fun onAck(ack: MessageSendAck) {
        // The task is released outside the lock and then removed; if no task is registered, only
        // the removal happens.
        val task = synchronized(pendingTasks) { pendingTasks[ack.msg.clientMsgId] }
        task?.onAck(ack)
        synchronized(pendingTasks) { pendingTasks.remove(ack.msg.clientMsgId) }
    }

    /**
     * Handle successful message send
     */
    fun onSendSuccess(msg: Message) {
        val task = synchronized(pendingTasks) { pendingTasks[msg.clientMsgId] }
        // The code 200000 with an empty detail is what MessageSendTask checks for success, so this
        // drives the success path.
        task?.onAck(MessageSendAck(200000, "", msg))
        synchronized(pendingTasks) { pendingTasks.remove(msg.clientMsgId) }
    }

    /**
     * Remove message from pending tasks
     */
    fun removePending(msg: Message) {
        // Called from the task's failure path.
        synchronized(pendingTasks) { pendingTasks.remove(msg.clientMsgId) }
    }

    /**
     * Send callback interface
     */
    interface MessageSendCallback {
        /**
         * respCode is -1 for a validation failure; otherwise it is the code carried by the ack or
         * pre-send result.
         */
        fun callback(respCode: Int, respDetail: String)
    }

    /**
     * Message send acknowledgment data class
     */
    data class MessageSendAck(val respCode: Int, val respDetail: String, val msg: Message)
    
    /**
     * Message pre-send result data class  
     */
    data class MessagePerSendResult(val perSendCode: Int, val perSendMsg: String)
}
