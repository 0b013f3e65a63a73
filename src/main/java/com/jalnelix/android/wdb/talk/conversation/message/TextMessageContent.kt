/*
 * Plain text message content of type TEXT whose waitAndPerSend returns false. SystemMessageContent
 * builds on this class.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

open class TextMessageContent(msgBody: String) : AbsMessageContent(msgBody), Serializable {
    override val messageType: MessageType get() = MessageType.TEXT

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
