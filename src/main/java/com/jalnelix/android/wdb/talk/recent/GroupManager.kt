/*
 * Sends join and leave requests for a group through the TalkService obtained from ThorManager,
 * each as a string map; the outcome is only logged by JoinGroupCallback or LeaveGroupCallback. One
 * shared instance is created on first access.
 */
package com.jalnelix.android.wdb.talk.recent

import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.wdb.talk.thor.TalkService

class GroupManager {
    fun joinGroup2(spaceId: String, groupId: String) {
        val join = HashMap<String, String>()
        join["spaceId"] = spaceId
        join["groupId"] = groupId
        // Every join request carries joinMaster fixed at the string "1".
        join["joinMaster"] = "1"

        ThorManager.getInstance().getService(TalkService::class.java)
            .joinGroup(join, JoinGroupCallback())
    }

    fun leaveGroup2(groupId: String) {
        val leave = HashMap<String, String>()
        leave["groupId"] = groupId
        ThorManager.getInstance().getService(TalkService::class.java)
            .leaveGroup(leave, LeaveGroupCallback())
    }

    companion object {
        val instance: GroupManager by lazy { GroupManager() }
    }
}
