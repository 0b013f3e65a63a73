/*
 * Generic card that the factory also builds for unknown type values of 100 and above. Its getters
 * read jumpUrl, title, subTitle and image from detail and return null unless the value is a
 * String.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

open class CommonCardMessageContent(msgBody: String) :
    AbsMessageContent(msgBody),
    Serializable {
    override val messageType: MessageType
        get() = MessageType.COMMON_CARD

    fun getJumpUrl(): String? = msgDetail?.get("jumpUrl") as? String

    fun getTitle(): String? = msgDetail?.get("title") as? String

    fun getSubTitle(): String? = msgDetail?.get("subTitle") as? String

    val image: String?
        get() = msgDetail?.get("image") as? String

    /**
     * Skips the AckWaiter, so perSend returns code 0 "success" at once.
     */
    override fun waitAndPerSend(): Boolean = false
}
