/*
 * Person card content that reads an optional background image and creator talent from msgDetail,
 * and is sent immediately because waitAndPerSend returns false.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class PersonCardMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override val messageType: MessageType get() = MessageType.PERSON

    /**
     * 名片背景图
     */
    val bgImage: String?
        get() {
            return msgDetail?.get("bgImage") as? String
        }

    /**
     * 创作者擅长领域
     */
    val creatorTalent: String?
        get() {
            return msgDetail?.get("creatorTalent") as? String
        }

    //发送前无需等待
    override fun waitAndPerSend(): Boolean {
        return false
    }
}
