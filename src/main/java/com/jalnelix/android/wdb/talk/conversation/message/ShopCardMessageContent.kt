/*
 * Shop card content that adds a background-image lookup from msgDetail and answers false from
 * waitAndPerSend.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class ShopCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override val messageType: MessageType get() = MessageType.SHOP
    
    fun getBgImage(): String? {
        return msgDetail?.get("bgImage") as? String
    }

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
