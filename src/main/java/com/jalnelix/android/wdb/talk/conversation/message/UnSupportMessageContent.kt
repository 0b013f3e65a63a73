/*
 * Fallback content typed UN_SUPPORT_TEXT that keeps the message body and answers false from
 * waitAndPerSend.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

open class UnSupportMessageContent(msgBody: String) : AbsMessageContent(msgBody), Serializable {
    override val messageType: MessageType get() = MessageType.UN_SUPPORT_TEXT

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
