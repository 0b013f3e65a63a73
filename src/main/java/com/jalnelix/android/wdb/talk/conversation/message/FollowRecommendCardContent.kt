/*
 * Card recommending users to follow. It turns the userList entry of msgDetail into typed UserItem
 * objects, and followed is the only field of an item that can change after parsing.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import java.io.Serializable

import org.json.JSONObject

/**
 * 关注推荐卡片
 */
class FollowRecommendCardContent(
    msgBody: String
) : EventCardMessageContent(msgBody) {

    /**
     * 用户条目
     * @property userId 用户ID
     * @property userName 用户名称
     * @property userImage 头像
     * @property desc 描述
     * @property followed 是否已关注（可变）
     */
    data class UserItem(
        val userId: String,
        val userName: String,
        val userImage: String,
        val desc: String,
        var followed: Boolean
    ) : Serializable

    override val messageType: MessageType get() = MessageType.FOLLOW_RECOMMEND

    fun getUserList(): List<UserItem>? {
        // Returns null when msgDetail is null or userList is not a List. An empty list yields an
        // empty result, not null.
        val list = msgDetail?.get("userList") as? List<*> ?: return null
        val result = mutableListOf<UserItem>()
        for (obj in list) {
            // Entries may be plain Maps or org.json JSONObjects, which are copied key by key with
            // opt. Any other element is skipped.
            val map: Map<*, *> = when (obj) {
                is Map<*, *> -> obj
                is JSONObject -> obj.keys().asSequence().associateWith { obj.opt(it) } as Map<*, *>
                else -> continue
            }
            // A missing or mistyped field becomes "" or false instead of dropping the entry. For
            // example, a numeric userId 10001 yields userId "".
            result.add(
                UserItem(
                    userId = map["userId"] as? String ?: "",
                    userName = map["userName"] as? String ?: "",
                    userImage = map["userImage"] as? String ?: "",
                    desc = map["desc"] as? String ?: "",
                    followed = map["followed"] as? Boolean ?: false
                )
            )
        }
        return result
    }
}
