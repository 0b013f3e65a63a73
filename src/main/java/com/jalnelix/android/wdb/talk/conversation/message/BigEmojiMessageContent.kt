/*
 * Big emoji message whose detail map names a face group, a face key and an image URL, and which is
 * sent without waiting on the pre-send step.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import com.fenvolin.lib.im.emoji.FaceManager
import java.io.Serializable

open class BigEmojiMessageContent(msgBody: String) :
    AbsMessageContent(msgBody),
    Serializable {
    override val messageType: MessageType
        get() = MessageType.BIG_EMOJI

    val faceItemUrl: String?
        get() = msgDetail?.get("faceItemUrl") as? String

    val faceGroupName: String?
        get() = msgDetail?.get("faceGroupName") as? String

    val faceKey: String?
        get() = msgDetail?.get("faceKey") as? String

    override fun waitAndPerSend(): Boolean = false

    /**
     * Joins cacheDirPath, group, "/" and key with no separator after the directory; for example,
     * group g1 and key k2 give cacheDirPath followed by g1/k2.
     */
    val filePath: String
        get() = StringBuffer().append(FaceManager.getInstance().cacheDirPath).append(faceGroupName).append("/").append(faceKey).toString()
}
