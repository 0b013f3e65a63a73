/*
 * Keeps one Conversation per open chat page, keyed by group id, and links it to the group
 * subscription and to history loading. A page calls pageEnterConversationPage or
 * enterConversationPage, which subscribes to the group and creates or reuses the Conversation.
 * Incoming messages, history pages and link state changes are then routed to that Conversation by
 * group id. The leave calls broadcast the last message, cancel the subscription, and destroy and
 * drop the Conversation, after which every routed call for that group does nothing.
 * mSessionCountCache lets the same group be opened twice so that only the last leave tears it
 * down.
 */
package com.jalnelix.android.wdb.talk.conversation

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvolin.lib.log.Logger
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.TalkInitializer
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.EventCardMockFactory
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.link.LinkManager
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.TalkMessageRes
import com.jalnelix.android.wdb.talk.util.MessageSendHelper
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.talk.util.UserSession
import android.text.TextUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object ConversationManager {

    private val logger: Logger = UserSession.logger
    /**
     * Holds only conversations whose page is open: entries are added on enter and removed on
     * leave, and every lookup handles a missing entry as null.
     */
    private val mConversationMap: ConcurrentHashMap<String, Conversation> = ConcurrentHashMap()
    /**
     * 同一个会话若多次打开页面，记录进入会话页的次数（最多记为2）
     */
    private val mSessionCountCache: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Reset to 0 on each enter; EnterGroupCallback reads it after a successful subscribe and
     * schedules another enterGroup while it is above 0.
     */
    internal var subRetryCount = 0

    fun getConversation(groupId: String): Conversation? = mConversationMap[groupId]

    /**
     * Subscribes first, then returns the cached Conversation or creates and caches a new one, so a
     * second enter for the same group reuses the existing object and its messages.
     */
    fun enterConversationPage(groupId: String, groupType: Int): Conversation {
        logger.i("enter chat page $groupId")

        subRetryCount = 0
        enterGroup(groupId)

        return getConversation(groupId) ?: Conversation(groupId, groupType).let {
            mConversationMap[it.mGroupId] = it
            it
        }
    }

    /**
     * The first open stores 1 and any later open while the entry exists stores 2. Opening the same
     * group twice therefore gives 2, and one leave drops it back to 1.
     */
    fun pageEnterConversationPage(groupId: String, groupType: Int): Conversation {
        if (mSessionCountCache.containsKey(groupId)) {
            mSessionCountCache[groupId] = 2
        } else {
            mSessionCountCache[groupId] = 1
        }
        return enterConversationPage(groupId, groupType)
    }

    fun leaveConversationPage(groupId: String, groupType: Int) {
        logger.i("leave chat page $groupId")

        // Without an application context no broadcast is sent, but the subscription and the
        // Conversation are still torn down below.
        val applicationContext = TalkInitializer.applicationContext
        if (applicationContext != null) {
            val intent = Intent("com.jalnelix.android.wdb.talk.leave.conversation")
            intent.setPackage(applicationContext.packageName)
            val bundle = Bundle()
            bundle.putString("groupId", groupId)
            bundle.putInt("groupType", groupType)
            intent.putExtra("info", bundle)
            // Read before destory() and remove() below, because afterwards the Conversation is
            // gone; the lastMessage extra is present only when the conversation holds at least one
            // message.
            val lastMessage = getConversation(groupId)?.lastMessage()
            if (lastMessage != null) {
                val lastMsgBundle = Bundle()
                lastMsgBundle.putString("groupId", lastMessage.groupId)
                lastMsgBundle.putInt("groupType", groupType)
                lastMsgBundle.putLong("msgId", lastMessage.serverMsgId)
                intent.putExtra("lastMessage", lastMsgBundle)
            }
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
        // Cancels the group subscription, then destroys the Conversation and removes it from the
        // map; a repeated leave finds nothing to destroy or remove.
        LinkManager.getInstance().cancelSubscribe(groupId)
        getConversation(groupId)?.destory()
        mConversationMap.remove(groupId)
    }

    fun pageLeaveConversationPage(groupId: String, groupType: Int) {
        // A count of 2 means another page for this group is still open, so the count drops to 1
        // and nothing is torn down. Example: open, open, leave leaves the count at 1 and the
        // conversation kept; the next leave tears it down and clears the entry. A group never
        // entered through pageEnterConversationPage has no entry and is torn down at once.
        if (mSessionCountCache.containsKey(groupId) && (mSessionCountCache[groupId] ?: 0) > 1) {
            mSessionCountCache[groupId] = 1
            return
        }
        leaveConversationPage(groupId, groupType)
        mSessionCountCache.remove(groupId)
    }

    fun onReceiveNewMessage(groupId: String, message: Message,
                            memberInfo: GroupMemberInfo) {
        // Delivered only to an open conversation, but the send-success notice for isSendDirect
        // messages runs even when no page for the group is open.
        getConversation(groupId)?.onReceiveNewMessage(message, memberInfo)
        if (message.isSendDirect) {
            MessageSendHelper.onSendSuccess(message)
        }
    }

    fun loadMoreMsg(groupId: String, firstPage: Boolean = false) {
        // Uses a page size of 20.
        loadMoreMsg(groupId, firstPage, 20)
    }

    fun loadMoreMsg(groupId: String, firstPage: Boolean = false,
                    pageSize: Int) {
        // Does nothing if the conversation is not open. Pages backwards from the oldest loaded
        // message: unless firstPage is set, its serverMsgId is sent as msgId; with no loaded
        // message, msgId is left out, as for the first page.
        getConversation(groupId)?.let {
            val params = HashMap<String, Any>()
            if (!firstPage) {
                it.firstMessage()?.let { firstMsg ->
                    params["msgId"] = firstMsg.serverMsgId
                }
            }
            params["pageSize"] = pageSize
            params["groupId"] = groupId
            ThorManager.getInstance().getService(TalkService::class.java).loadHistoryMessage(params,
                    object : ThorCallback<TalkMessageRes>() {
                        override fun onSuccess(status: ThorStatus, result: TalkMessageRes?) {
                            val messageList = ArrayList<Message>()
                            val memberSet = mutableSetOf<GroupMemberInfo>()
                            // Looked up again because the page may have been left while the
                            // request was in flight, in which case every result is dropped.
                            val conversation = getConversation(groupId)
                            val talkMessages = result?.spaceMessages
                            // A null response or an empty list is reported as an empty page, with
                            // the same firstPage flag that was requested.
                            if (talkMessages == null || talkMessages.isEmpty()) {
                                conversation?.onLoadEmpty(firstPage)
                            } else {
                                for (talkMessage in talkMessages) {
                                    // Messages with no sender or no sender id are skipped, and an
                                    // empty groupId skips them all. If every message is skipped,
                                    // an empty list still goes to the fill or history handler, not
                                    // to onLoadEmpty.
                                    if (talkMessage.senderInfo == null || TextUtils.isEmpty(
                                                    talkMessage.senderInfo.userId) || TextUtils.isEmpty(
                                                    groupId)) {
                                        continue
                                    }

                                    val senderInfo = GroupMemberInfo(
                                            talkMessage.senderInfo.userId)
                                    senderInfo.name = talkMessage.senderInfo.userName
                                    senderInfo.headUrl = talkMessage.senderInfo.userHeadUrl
                                    senderInfo.identify = talkMessage.senderInfo.identify
                                    senderInfo.userExtra = talkMessage.senderInfo.userExtra
                                    memberSet.add(senderInfo)
                                    // A null body is passed as an empty string, and the recaller
                                    // name is set from the sender's userName.
                                    val messageContent = AbsMessageContent.getMessageContent(
                                            talkMessage.msgType, talkMessage.msgBody ?: "",
                                            talkMessage.msgDetail, talkMessage.msgExtra).apply {
                                        updateRecallerName(talkMessage.senderInfo.userName)
                                    }
                                    val msg = Message(talkMessage.senderInfo.userId, groupId,
                                            messageContent)
                                    msg.serverMsgId = talkMessage.serverMsgId
                                    msg.clientMsgId = talkMessage.clientMsgId
                                    msg.timestamp = talkMessage.msgTime
                                    msg.senderInfo = senderInfo
                                    msg.msgScope = talkMessage.msgScope
                                    // Taken from the parsed content's msgDetail under the key
                                    // "degradeStyle", through TalkUtils.safeGetInteger.
                                    msg.degradeStyle = TalkUtils.safeGetInteger(
                                            messageContent.msgDetail, "degradeStyle")
                                    msg.status = 2
                                    messageList.add(msg)
                                }
                                // The first page and older pages go to different Conversation
                                // handlers, each with the sender set built above.
                                if (firstPage) {
                                    conversation?.onFillFirstPageMessage(messageList, memberSet)
                                } else {
                                    conversation?.onLoadHistoryMessage(messageList, memberSet)
                                }
                            }
                        }

                        // A failed request is logged with its code and treated like an empty page,
                        // so the conversation gets the same onLoadEmpty signal as for no results.
                        override fun onFailure(t: ThorException) {
                            logger.e("拉取历史消息失败 " + t.code + " " + t.message)
                            getConversation(groupId)?.onLoadEmpty(firstPage)
                        }
                    })
        }
    }

    fun refreshByAlias(groupId: String, selfAlias: String?, groupLeaderAlias: String?) {
        getConversation(groupId)?.refreshByAlias(selfAlias, groupLeaderAlias)
    }

    internal fun enterGroup(groupId: String) {
        // Subscribes with a callback that may schedule another subscribe; see subRetryCount.
        LinkManager.getInstance().subscribe2(groupId, object : EnterGroupCallback(groupId) {})
    }

    fun onLinkConnected() {
        // Notifies every open conversation that has a connect listener; conversations without one
        // are skipped, and the same holds for onLinkDisconnect.
        mConversationMap.forEach { it.value.mConnectListener?.onConnected() }
    }

    fun onLinkDisconnect() {
        mConversationMap.forEach { it.value.mConnectListener?.onDisconnect() }
    }

    @Suppress("MemberVisibilityCanBePrivate", "UnusedPrivateMember")
    private fun mockEventCardMessages(groupId: String): List<Message> {
        val selfUserId = UserSession.userId ?: ""
        val baseTimestamp = System.currentTimeMillis()

        val mockCards = mutableListOf(
                EventCardMockFactory.mockActivityStatusCard(),
                EventCardMockFactory.mockTaskListCard()
        )
        mockCards.addAll(EventCardMockFactory.mockMilestoneCards())
        mockCards.add(EventCardMockFactory.mockProgressSummaryCard())
        mockCards.add(EventCardMockFactory.mockFollowRecommendCard())
        mockCards.add(EventCardMockFactory.mockGeneralCard())

        return mockCards.mapIndexed { index, eventContent ->
            Message(selfUserId, groupId, eventContent).apply {
                serverMsgId = -(index + 1).toLong()
                this.timestamp = baseTimestamp - (mockCards.size - index) * 1000L
                this.senderInfo = GroupMemberInfo(selfUserId).apply {
                    name = "活动小助手"
                    headUrl = "https://cdn.example/assistant_avatar_200_200.jpeg"
                }
                this.status = 2
                this.msgScope = 1
            }
        }
    }


}
