/*
 * Join-group card content that reuses the common card fields, reports JOIN_GROUP and needs no
 * pre-send step.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class JoinGroupCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override val messageType: MessageType get() = MessageType.JOIN_GROUP

    //发送前无需等待
    override fun waitAndPerSend(): Boolean {
        return false
    }
}
