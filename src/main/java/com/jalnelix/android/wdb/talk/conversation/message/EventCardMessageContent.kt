/*
 * Open card type, extended by ActivityStatusCardContent, that reads title, subtitle, image, jump
 * URL and button text from the detail map as nullable strings.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

open class EventCardMessageContent(msgBody: String) :
    AbsMessageContent(msgBody),
    Serializable {

    override val messageType: MessageType
        get() = MessageType.COMMON_CARD

    val title: String?
        get() = msgDetail?.get("title") as? String

    val subTitle: String?
        get() = msgDetail?.get("subTitle") as? String

    val image: String?
        get() = msgDetail?.get("image") as? String

    val jumpUrl: String?
        get() = msgDetail?.get("jumpUrl") as? String

    val btnText: String?
        get() = msgDetail?.get("btnText") as? String

    /**
     * With false, perSend never waits; subclasses keep this unless they override it.
     */
    override fun waitAndPerSend(): Boolean = false
}
