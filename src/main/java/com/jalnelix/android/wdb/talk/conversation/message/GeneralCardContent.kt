/*
 * Event card that uses only the base card fields and is typed GENERAL_CARD.
 */
package com.jalnelix.android.wdb.talk.conversation.message

class GeneralCardContent(msgBody: String) : EventCardMessageContent(msgBody) {
    override val messageType: MessageType get() = MessageType.GENERAL_CARD
}
