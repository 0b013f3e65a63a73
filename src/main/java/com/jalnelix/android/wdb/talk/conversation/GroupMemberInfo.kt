/*
 * Group member contact that converts to and from a JSON object through JsonUtils. Both directions
 * use the same five keys, so toJsonString output can be read back by jsonToObject.
 */
package com.jalnelix.android.wdb.talk.conversation

import android.text.TextUtils
import com.jalnelix.android.wdb.talk.util.JsonUtils
import java.io.Serializable
import java.util.HashMap

/**
 * 群成员信息封装类
 */
class GroupMemberInfo(mId: String) : AbsContactInfo(mId), Serializable {
    var identify: Int? = 0//身份角色
    var userExtra: String? = null//拓展信息

    fun isGroupMaster(): Boolean {
        // True only for one fixed identify code; a null identify never matches.
        return identify == 9999
    }

    fun isGroupManager(): Boolean {
        return identify == 5000
    }

    /**
     * 将群成员信息转为json字符串
     */
    fun toJsonString(): String {
        // Null fields are written as "" or 0, so a round trip turns a null name, head URL or extra
        // into an empty string.
        val params = HashMap<String, Any>()
        params["userId"] = mId
        params["userName"] = name ?: ""
        params["userHeadUrl"] = headUrl ?: ""
        params["identify"] = identify ?: 0
        params["userExtra"] = userExtra ?: ""
        return JsonUtils.getAttributesOfJsonStr(params)
    }

    companion object {
        /**
         * Returns null for a null map or for a missing or null userId; userId is taken through
         * toString, so non-string ids are accepted. identify must be an Int or null, and null
         * becomes 0; a value of another type fails the cast, as do non-string values for the other
         * keys.
         */
        fun mapToObject(map: Map<String, Any?>?): GroupMemberInfo? {
            map?.let {
                it["userId"]?.let { userId ->
                    return GroupMemberInfo(userId.toString()).apply {
                        identify =
                                if (it.contains("identify")) it["identify"] as Int? ?: 0 else 0
                        userExtra = if (it.contains("userExtra")) it["userExtra"] as String? else null
                        headUrl =
                                if (it.contains("userHeadUrl")) it["userHeadUrl"] as String? else null
                        name = if (it.contains("userName")) it["userName"] as String? else null
                    }
                }
            }
            return null
        }

        fun jsonToObject(jsonString: String?): GroupMemberInfo? {
            // Null or empty input gives null without parsing, and a null parse result also gives
            // null.
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            val map = JsonUtils.parseAttributes(jsonString)
            return map?.let { mapToObject(it) }
        }
    }

}
