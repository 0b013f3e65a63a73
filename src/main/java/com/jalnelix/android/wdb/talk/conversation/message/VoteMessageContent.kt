/*
 * Vote card content that reads sponsor, text, image and subtype fields from msgDetail. Its
 * waitAndPerSend always returns false.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class VoteMessageContent(msgBody: String) : CommonCardMessageContent(msgBody), Serializable {
    override val messageType: MessageType get() = MessageType.VOTE

    fun getSponsorImage(): String? {
        return msgDetail?.get("sponsorImage") as? String
    }

    fun getSponsorName(): String? {
        return msgDetail?.get("sponsorName") as? String
    }

    @Suppress("UNCHECKED_CAST")
    fun getTextList(): List<String>? {
        // This cast and the one in getImageList check only that the value is a List, not what its
        // elements are.
        return msgDetail?.get("textList") as? List<String>
    }

    @Suppress("UNCHECKED_CAST")
    fun getImageList(): List<String>? {
        return msgDetail?.get("imageList") as? List<String>
    }

    fun getType(): Int {
        // subType counts only when it is stored as an Int. A missing key or any other value type
        // gives 0.
        return msgDetail?.get("subType") as? Int ?: 0
    }

    override fun waitAndPerSend(): Boolean {
        return false
    }
}
