/*
 * Product recommendation card built on the common card content. It is typed GOOD and its
 * waitAndPerSend returns false.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

/**
 * 商品推荐卡片消息
 */
class GoodCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {

    override fun waitAndPerSend(): Boolean {
        return false
    }

    override val messageType: MessageType get() = MessageType.GOOD

}
