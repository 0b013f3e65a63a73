/*
 * Event card for activity status: it reports MessageType.ACTIVITY_STATUS and reads activityName
 * and activityStat from detail, each null when absent or not a string.
 */
package com.jalnelix.android.wdb.talk.conversation.message

class ActivityStatusCardContent(msgBody: String) : EventCardMessageContent(msgBody) {

    override val messageType: MessageType
        get() = MessageType.ACTIVITY_STATUS

    val activityName: String?
        get() = msgDetail?.get("activityName") as? String

    val activityStat: String?
        get() = msgDetail?.get("activityStat") as? String
}
