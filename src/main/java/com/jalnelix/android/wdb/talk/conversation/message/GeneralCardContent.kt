package com.jalnelix.android.wdb.talk.conversation.message

/**
 * This class adds no accessors; it only overrides the message type.
 */
class GeneralCardContent(msgBody: String) : EventCardMessageContent(msgBody) {
    override fun getMessageType(): MessageType {
        return MessageType.GENERAL_CARD
    }
}
