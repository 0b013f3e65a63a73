/*
 * Loads the user's group list from TalkService one page at a time, merges each page into
 * displayGroups and drives PollingManager scheduling. refresh starts polling and empties the list
 * when the answer arrives. loadMore and loadOlder send the lastMsgId of the last or first
 * displayed group as the page anchor. A non-empty older page triggers another request with
 * justLoadMoreUp set, and this repeats until a page comes back empty. After that, locally stored
 * latest messages can overwrite each group's last message, and resultCallback reports the outcome.
 */
package com.jalnelix.android.wdb.talk.recent

import com.fenvolin.lib.log.Logger
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupRes
import com.jalnelix.android.wdb.talk.util.UserSession
import melrelor.talkdb.TalkDataStore

class RecentTalkLoader {
    companion object {
        const val TYPE_INIT = 0

        const val TYPE_LOAD_MORE = 1
        const val TYPE_LOAD_OLDER = 2
        /**
         * TYPE_REFRESH equals TYPE_INIT (0) and TYPE_LOAD_NEWER equals TYPE_LOAD_MORE (1), so
         * requestGroupList treats each pair alike.
         */
        const val TYPE_REFRESH = 0
        const val TYPE_LOAD_NEWER = 1
        val instance by lazy { RecentTalkLoader() }
    }

    val logger: Logger = UserSession.instance.getLogger()
    /**
     * Scratch buffer for merging, cleared at the start of every successful response.
     */
    private val groupList = mutableListOf<TalkGroupBean>()
    /**
     * Duplicates and order here follow TalkGroupBean's own equals and compareTo.
     */
    val displayGroups = mutableListOf<TalkGroupBean>()
    private var resultCallback: ((Boolean, String) -> Unit)? = null

    var groupType: Int? = null
    /**
     * Sent with the next request only, then set back to null.
     */
    private var lastReadMessage: Message? = null

    fun setCallback(callback: (Boolean, String) -> Unit) {
        resultCallback = callback
    }

    fun setReadMessage(msg: Message) {
        lastReadMessage = msg
    }

    fun refresh() {
        PollingManager.getInstance().startPolling()
        requestGroupList(TYPE_REFRESH)
    }

    fun loadMore() {
        requestGroupList(TYPE_LOAD_MORE)
    }

    fun loadOlder() {
        requestGroupList(TYPE_LOAD_OLDER)
    }

    fun clear2() {
        PollingManager.getInstance().stopPolling()
        groupList.clear()
        displayGroups.clear()
    }

    // 拉取群列表接口
    private fun requestGroupList(typeUp: Int, justLoadMoreUp: Boolean = false) {
        // i/ create parameter
        val parameters = hashMapOf<String, Any?>()
        // Long.MAX_VALUE means no upper bound. It is used for refresh and whenever nothing is
        // displayed yet.
        var currentNewestMsgIdDown = Long.MAX_VALUE
        if (displayGroups.isNotEmpty()) {
            currentNewestMsgIdDown = when (typeUp) {
                TYPE_LOAD_MORE -> displayGroups.last().lastMsgId
                TYPE_LOAD_OLDER -> displayGroups.first().lastMsgId
                else -> currentNewestMsgIdDown // 刚开始的刷新
            }
        }
        parameters["msgId"] = currentNewestMsgIdDown

        parameters["newWay"] = true

        var reqType = 1 // 刷新/加载更多加载
        // 加载更老的数据
        if (typeUp == TYPE_LOAD_OLDER && currentNewestMsgIdDown != Long.MAX_VALUE) {
            reqType = 0
        }
        parameters["type"] = reqType
        parameters["pageSize"] = if (reqType == 1) 20 else 100
        parameters["groupType"] = groupType ?: 0
        lastReadMessage?.let {
            parameters["readGroupId"] = it.groupId
            parameters["readMsgId"] = it.serverMsgId
            lastReadMessage = null
        }

        // ii/ call API
        val userGroupListService = ThorManager.getInstance().getService(TalkService::class.java)

        userGroupListService.getUserGroupList(parameters, object : ThorCallback<TalkGroupRes>() {
            override fun onSuccess(status: ThorStatus, result: TalkGroupRes?) {
                groupList.clear()
                if (typeUp == TYPE_REFRESH) { // 刷新要清空数据
                    displayGroups.clear()
                }
                if (result?.invalidGroups?.isNotEmpty() == true) {
                    for (pair in result.invalidGroups) {
                        // This removal only matches if TalkGroupBean equality depends on groupId
                        // alone.
                        displayGroups.remove(TalkGroupBean().apply {
                            groupId = pair
                        }) // 移除失效的群
                    }
                }
                if (result?.groupInfos?.isNotEmpty() == true) {
                    groupList.addAll(result.groupInfos)
                    // New groups are added before old ones, so distinct keeps the server's fresh
                    // copy of a group over the stale displayed one.
                    groupList.addAll(displayGroups) // 保留旧数据
                    displayGroups.clear()
                    displayGroups.addAll(
                        groupList.distinct().sorted()) // 去重合并后排序
                }
                if (typeUp == TYPE_REFRESH) {
                    PollingManager.getInstance().scheduleNextPoll()
                } else if (typeUp == TYPE_LOAD_OLDER) {
                    // 继续往后拉一页看是否有数据
                    if (result?.groupInfos?.isNotEmpty() == true) {
                        // Each nested level returns here without calling the callback. Only the
                        // request that gets the final empty page updates the messages and invokes
                        // resultCallback, once per chain.
                        requestGroupList(typeUp, true)
                        PollingManager.getInstance().resetBackoff()
                        return
                    }
                    // onNoData runs only when the first request of a chain finds nothing, not at
                    // the end of a chain that did find data.
                    if (!justLoadMoreUp) PollingManager.getInstance().onNoData()
                    PollingManager.getInstance().scheduleNextPoll()
                }

                updateLastMessages()

                resultCallback?.invoke(true, "请求成功")
            }

            override fun onFailure(exception: ThorException) {
                // A failed loadMore leaves polling untouched.
                if (typeUp == TYPE_REFRESH || typeUp == TYPE_LOAD_OLDER) {
                    PollingManager.getInstance().onNoData()
                    PollingManager.getInstance().scheduleNextPoll()
                }
                resultCallback?.invoke(false, exception.getDescription())
            }
        })
    }

    private fun updateLastMessages() {
        UserSession.instance.getUserId()?.let {
            val localLastMessages = TalkDataStore.loadLatestMessages(it)
            localLastMessages?.run {
                for (talkGroupBean in displayGroups) {
                    for (message in this) {
                        // Example: a group with lastMsgId 100 and a local message with id 105 gets
                        // lastMsg replaced, lastMsgId set to 105 and failed set to true. A local
                        // id of Long.MAX_VALUE replaces only the text and keeps the id and time.
                        if (talkGroupBean.groupId == message.groupId && talkGroupBean.lastMsgId < message.serverMsgId) {
                            talkGroupBean.lastMsg = message.messageData
                            if (message.serverMsgId < Long.MAX_VALUE) {
                                talkGroupBean.lastMsgId = message.serverMsgId
                                talkGroupBean.lastMsgTime = message.timestamp
                            }
                            talkGroupBean.failed = true
                        }
                    }
                }
                // Sorted again because lastMsgId values may have changed above.
                displayGroups.sort()
            }
        }
    }
}
