/*
 * Reads milestone card fields from the msgDetail map of an event card, returning defaults when a
 * key is missing or has the wrong type.
 */
package com.jalnelix.android.wdb.talk.conversation.message

class MilestoneCardContent(msgBody: String) : EventCardMessageContent(msgBody) {

    override val messageType: MessageType get() = MessageType.MILESTONE

    /**
     * 里程碑类型
     */
    val milestoneType: Int
        get() {
            // Any Number is accepted, so a parsed 2.0 gives 2; a missing value gives 0, whereas
            // imgStyle defaults to 1 and imgCrop to false.
            return (msgDetail?.get("milestoneType") as? Number)?.toInt() ?: 0
        }

    /**
     * 里程碑值
     */
    val milestoneValue: String?
        get() {
            return msgDetail?.get("milestoneValue") as? String
        }

    /**
     * 动画链接
     */
    val animUrl: String?
        get() {
            return msgDetail?.get("animUrl") as? String
        }

    /**
     * 图片是否裁剪
     */
    val imgCrop: Boolean
        get() {
            return msgDetail?.get("imgCrop") as? Boolean ?: false
        }

    /**
     * 图片样式，默认为1
     */
    val imgStyle: Int
        get() {
            return (msgDetail?.get("imgStyle") as? Number)?.toInt() ?: 1
        }
}
