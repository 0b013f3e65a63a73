/*
 * Reads progress-summary card fields out of the inherited msgDetail map. Each getter returns null
 * when the map or its key is absent, or when the key holds another type.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

class ProgressSummaryCardContent(msgBody: String) : EventCardMessageContent(msgBody) {
    override val messageType: MessageType get() = MessageType.PROGRESS_SUMMARY

    fun getLabelText(): String? {
        return msgDetail?.get("labelText") as? String
    }

    fun getLabelColor(): String? {
        return msgDetail?.get("labelColor") as? String
    }

    @Suppress("UNCHECKED_CAST")
    fun getImageList(): List<String>? {
        // The cast checks only that imageList is a List. It does not verify that the elements are
        // strings.
        return msgDetail?.get("imageList") as? List<String>
    }

    @Suppress("UNCHECKED_CAST")
    fun getTopUserList(): List<TopUserItem>? {
        // Only the list itself is type-checked here. A missing or non-string userId or avatar
        // becomes an empty string in the resulting TopUserItem.
        val list = msgDetail?.get("topUserList") as? List<Map<String, Any>> ?: return null
        return list.map { map ->
            TopUserItem(
                userId = map["userId"] as? String ?: "",
                avatar = map["avatar"] as? String ?: ""
            )
        }
    }

    data class TopUserItem(
        val userId: String,
        val avatar: String
    ) : Serializable
}
