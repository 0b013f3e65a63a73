/*
 * Turns the taskList entry of msgDetail into TaskItem values. Each element may be either a Map or
 * a JSONObject, and any other kind of element is dropped.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable
import org.json.JSONObject

class TaskListCardContent(msgBody: String) : EventCardMessageContent(msgBody) {
    override val messageType: MessageType get() = MessageType.TASK_LIST

    fun getLabelColor(): String? {
        return msgDetail?.get("labelColor") as? String
    }

    @Suppress("UNCHECKED_CAST")
    fun getTaskList(): List<TaskItem>? {
        // A missing or non-list taskList gives null, while an empty list gives an empty result.
        val rawList = msgDetail?.get("taskList") as? List<*> ?: return null

        return rawList.mapNotNull { item ->
            val map = when (item) {
                is Map<*, *> -> item as Map<String, Any?>
                is JSONObject -> {
                    // Each JSONObject entry is copied key by key into a plain map, so that both
                    // shapes are read the same way below.
                    val m = mutableMapOf<String, Any?>()
                    val keys = item.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        m[key] = item.opt(key)
                    }
                    m
                }
                else -> return@mapNotNull null
            }
            // Absent fields default to empty text and a status of 0. Any Number status is
            // truncated to an Int, so 2.0 becomes 2.
            TaskItem(
                taskName = map["taskName"] as? String ?: "",
                labelText = map["labelText"] as? String ?: "",
                status = (map["status"] as? Number)?.toInt() ?: 0
            )
        }
    }

    data class TaskItem(
        val taskName: String,
        val labelText: String,
        val status: Int
    ) : Serializable
}
