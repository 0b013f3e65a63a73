/*
 * Holds the content of a feed push card. Sender name and image are read from msgDetail by safe
 * casts and are null when missing or not a String.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

/**
 * 活动动态推送消息内容
 * msgDetail 中读取 senderName、senderImage、type（缺省为 1）
 */
class FeedCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {

    override val messageType: MessageType get() = MessageType.FEED

    override fun waitAndPerSend(): Boolean = false

    fun getSenderName(): String? = msgDetail?.get("senderName") as? String

    fun getSenderImage(): String? = msgDetail?.get("senderImage") as? String

    /**
     * Falls back to 1 when msgDetail is null, the key is absent or the value is not an Int. A Long
     * value would also give 1.
     */
    fun getType(): Int = msgDetail?.get("type") as? Int ?: 1

}
