/*
 * Handles a tap on a recent chat row. It records a click event, then routes to the chat screen.
 * The group's fields are converted to strings in one map, which feeds both the tracking call and
 * the route URL, with fromRecentList set to "1".
 */
package com.jalnelix.android.wdb.talk.recent

import android.view.View
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.route.RouteUtils
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean

/**
 * des:最近聊天列表条目点击事件
 */
internal class RecentClickListener(private val bean: TalkGroupBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = mutableMapOf<String, String>()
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
        // 清空未读消息数
        bean.unReadCount = 0
        val url = RouteUtils.getRouteURL("talk_chat", params)
        RouteUtils.route(v!!.context, url)
    }
}
