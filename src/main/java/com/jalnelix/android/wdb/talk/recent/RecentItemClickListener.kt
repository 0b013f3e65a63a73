/*
 * Handles a tap on a recent-group row. It copies the group's fields into one string map, logs that
 * map as a "talk_chat" click event, zeroes the row's unread count, and then routes to the chat
 * page built from the same map.
 */
package com.jalnelix.android.wdb.talk.recent

import android.view.View
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.route.RouteUtils
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean

class RecentItemClickListener(private val bean: TalkGroupBean) : View.OnClickListener {
    override fun onClick(v: View) {
        val params: MutableMap<String, String> = mutableMapOf()
        params["spaceId"] = bean.spaceId
        params["groupId"] = bean.groupId
        params["groupType"] = bean.groupType.toString()
        params["groupName"] = bean.groupName
        params["lastMsgId"] = bean.lastMsgId.toString()
        params["unReadCount"] = bean.unReadCount.toString()
        params["official"] = bean.official.toString()
        params["discuss"] = bean.discuss.toString()
        params["fromRecentList"] = "1"
        WDUT.trackClickEvent("talk_chat", params.toMap())

        // The map is already filled by this point, so the tracked event and the route both still
        // carry the count from before the tap.
        bean.unReadCount = 0

        val url = RouteUtils.getRouteURL("talk_chat", params)
        RouteUtils.route(v.context, url)
    }
}
