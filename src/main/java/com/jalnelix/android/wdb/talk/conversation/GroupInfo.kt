/*
 * Serializable group contact that adds discuss, memberCount, spaceId and userRole to
 * AbsContactInfo.
 */
package com.jalnelix.android.wdb.talk.conversation

import java.io.Serializable

/**
 * 群信息封装类
 */
class GroupInfo(id: String) : AbsContactInfo(id), Serializable {
    var discuss: Int = 0
    var memberCount: Int = 0
    var spaceId: String? = null
    var userRole: Int = 0

}
