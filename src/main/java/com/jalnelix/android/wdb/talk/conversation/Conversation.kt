/*
 * Keeps one group chat's in-memory state: an ordered message list, a member map keyed by member
 * id, ban flags and the listeners that watch them. Sending, receiving and history loads all funnel
 * into addMessage, which posts to the UI thread, drops duplicates and blacklisted messages, merges
 * locally cached failed sends and then notifies every IMessageChangeListener. Updates to single
 * messages (send callbacks, recalls) go through notifyUpdateMessage, which reports the message's
 * index. Ban state is a bit mask read by isBanned, isPurpleTalkBanned, getBannedDetail and
 * showBannedDialog.
 */
package com.jalnelix.android.wdb.talk.conversation

import android.text.TextUtils
import com.fenvolin.lib.utils.SystemUtils
import com.jalnelix.android.wdb.talk.TalkConfigHolder
import com.jalnelix.android.wdb.talk.conversation.message.IMessageChangeListener
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.model.UserIdentify
import com.jalnelix.android.wdb.talk.util.MessageSendHelper
import com.jalnelix.android.wdb.talk.util.UserSession
import melrelor.talkdb.TalkDataStore
import java.util.concurrent.ConcurrentHashMap

class Conversation(groupId: String, groupType: Int) {

    val mGroupId: String = groupId
    var mGroupType: Int = groupType

    var unBannedTime: Int = 0//解封时间
    var ownerIdentityImg: String? = null
    var groupMaster: String? = null

    var bChangeChatBg: Boolean = false

    /**
     * Bits may combine, and the reading methods test them in their own order, including higher
     * bits 0x10 to 0x40 used only for purple chats.
     */
    var bannedType: Int = 0 //1:全员禁言，2:个人禁言，4:群禁言，8:APP禁言
    lateinit var mGroupInfo: GroupInfo
    var mSelfInfo: GroupMemberInfo? = null

    private val mMsgList = ArrayList<Message>()
    private val mMemberMap = ConcurrentHashMap<String, GroupMemberInfo>()

    private var mMessageChangeListenerSet = HashSet<IMessageChangeListener>()
    var mConnectListener: IConnectListener? = null
    var mIConversationListener: IConversationListener? = null

    /**
     * Cached messages for this user and group, merged into mMsgList once the loaded range reaches
     * them; null when no user id was known at construction.
     */
    private var failMsgList :ArrayList<Message>?= null

    init {
        val userId = UserSession.instance.userId
        if (null != userId){
             failMsgList = TalkDataStore.loadMessages(userId, groupId) as ArrayList<Message>
        }
    }

    fun isGroupInfoInitialized(): Boolean {
        return this::mGroupInfo.isInitialized
    }

    fun getAllMessage(): ArrayList<Message> {
        return mMsgList
    }

    /**
     * 是否是紫色版聊天
     */
    fun isPurpleTalk(): Boolean {
        return mGroupType == TalkConfigHolder.defaultLimit
    }

    /**
     * The new message gets the last message's server id plus one so sorting places it at the end
     * (last 41 gives 42); with an empty list it keeps its own id. Because addMessage is posted to
     * the UI thread, the id is read before the message is actually added.
     */
    fun sendMessage(message: Message) {
        message.serverMsgId = lastMessage()?.serverMsgId?.plus(1) ?: message.serverMsgId
        addMessage(listOf(message), true)
        MessageSendHelper.send(message, object : MessageSendHelper.MessageSendCallback {
            override fun callback(respCode: Int, respDetail: String) {
                UserSession.instance.logger.d("sendMsg $respCode $respDetail")
                notifyUpdateMessage(message)
            }
        })
    }

    /**
     * Same as the other overload, but the caller's callback replaces the automatic update
     * notification.
     */
    fun sendMessage(message: Message, callback: MessageSendHelper.MessageSendCallback) {
        message.serverMsgId = lastMessage()?.serverMsgId?.plus(1) ?: message.serverMsgId
        addMessage(listOf(message), true)
        MessageSendHelper.send(message, callback)
    }

    /**
     * indexOf returns -1 when the message is no longer in the list, for example after destory.
     */
    private fun notifyUpdateMessage(message: Message) {
        SystemUtils.runInUIThread(Runnable {
            for (listener in mMessageChangeListenerSet) {
                listener.onMessageUpdate(mMsgList.indexOf(message), 1)
            }
        })
    }

    fun firstMessage(): Message? {
        return if (mMsgList.isNotEmpty()) mMsgList.first() else null
    }

    fun lastMessage(): Message? {
        return if (mMsgList.isNotEmpty()) mMsgList.last() else null
    }

    /**
     * 首次加载历史消息
     */
    fun onFillFirstPageMessage(msgs: List<Message>, members: Set<GroupMemberInfo>) {
        addMessage(msgs, false, true)
        addOrModifyGroupMember(members, true)
    }

    /**
     * 增量加载历史消息
     */
    fun onLoadHistoryMessage(msgs: List<Message>, members: Set<GroupMemberInfo>){
        addMessage(msgs, false)
        addOrModifyGroupMember(members, true)
    }

    /**
     * Notifies synchronously on the caller's thread, unlike addMessage, and passes an empty added
     * list.
     */
    fun onLoadEmpty(firstPage: Boolean = false) {
        for (listener in mMessageChangeListenerSet) {
            listener.onMessageChange(mMsgList, ArrayList<Message>(),
                    false, firstPage, true
            )
        }
    }

    /**
     * 收到新消息
     */
    fun onReceiveNewMessage(
            message: Message,
            memberInfo: GroupMemberInfo
    ) {
        // In a banned purple chat, incoming messages are discarded without notifying anyone.
        if (isPurpleTalkBanned()){
            return
        }
        if (!mMsgList.contains(message)) {
            addMessage(listOf(message), true)
            // forceUpdate is false, so an already-present member entry is not overwritten.
            addOrModifyGroupMember(setOf(memberInfo), false)
        }
    }

    fun getGroupMemberInfo(userId: String): GroupMemberInfo? {
        return mMemberMap[userId]
    }

    fun addOrModifyGroupMember(memberInfo: GroupMemberInfo) {
        addOrModifyGroupMember(setOf(memberInfo), true)
    }

    /**
     * Applies new display names to the own info, the group info and every cached message, then
     * triggers a full refresh with no added messages. An empty or null selfAlias still overwrites
     * message sender names, whereas groupLeaderAlias is applied to recall text only when
     * non-empty.
     */
    fun refreshByAlias(selfAlias: String?, groupLeaderAlias: String?) {
        val mSelfId = mSelfInfo?.mId ?: ""
        val groupMemberInfo = getGroupMemberInfo(mSelfId)
        if (!TextUtils.isEmpty(selfAlias)) {
            mSelfInfo?.name = selfAlias
            groupMemberInfo?.name = selfAlias
        }
        if (!TextUtils.isEmpty(groupLeaderAlias) && isGroupInfoInitialized()) {
            mGroupInfo?.name = groupLeaderAlias
        }
        val selfIdentify = UserIdentify.NORMAL.code()
        for (message in mMsgList) {
            // Messages sent from this device always get the own alias; others get it only when the
            // sender is the own id with the normal identity.
            if (message.isSendDirect) {
                message.senderInfo?.name = selfAlias
            } else {
                val identify = message.senderInfo?.identify
                val senderId = message.senderInfo?.mId
                if (senderId == mSelfInfo?.mId && identify != null && identify == selfIdentify) {
                    message.senderInfo?.name = selfAlias
                } else if (message.senderInfo?.isGroupMaster() == true) {
                    message.senderInfo?.name = groupLeaderAlias
                    (getGroupMemberInfo(message.senderId))?.name = groupLeaderAlias
                    if (!TextUtils.isEmpty(groupLeaderAlias)) {
                        message.messageContent.updateRecallerName(groupLeaderAlias!!)
                    }
                }
            }
        }
        for (listener in mMessageChangeListenerSet) {
            listener.onMessageChange(getAllMessage(), ArrayList(),
                    true, false, false
            )
        }
    }

    /**
     * ConcurrentHashMap.contains checks values, not keys, so without forceUpdate an entry is
     * skipped only when an equal member object is already stored.
     */
    private fun addOrModifyGroupMember(
            set: Set<GroupMemberInfo>,
            forceUpdate: Boolean
    ) {
        for (info in set) {
            if (forceUpdate || !mMemberMap.contains(info)) {
                mMemberMap[info.mId] = info
            }
        }
    }

    /**
     * 往消息列表插数据
     */
    private fun addMessage(msgs: List<Message>,
                           isNew: Boolean, fillFirst: Boolean = false) {
        SystemUtils.runInUIThread(Runnable {
            val toAdd = ArrayList<Message>()
            for (msg in msgs) {
                if (!mMsgList.contains(msg) && !toAdd.contains(msg) && !msg.isBlackUser) {
                    toAdd.add(msg)
                }
            }
            if (toAdd.size > 0) {
                toAdd.sort()
                if (isNew) {
                    mMsgList.addAll(toAdd)
                } else {
                    mMsgList.addAll(0, toAdd)
                }
                // 合并本地缓存的发送失败消息
                if (!mMsgList.isEmpty()){
                    // A cached failed message is merged once its id exceeds the smallest id at
                    // either end of the list. Example: list holds 10..20, cached 15 merges, while
                    // cached 5 waits until an older page lowers the minimum below 5.
                    // Already-present entries are deleted from the store instead, and either way
                    // the entry leaves the cache.
                    if (failMsgList != null) {
                        val iterator = failMsgList?.iterator()
                        iterator?.let {
                            while (iterator.hasNext()){
                                val serverMsgId = Math.min(mMsgList.first().serverMsgId, mMsgList.last().serverMsgId)
                                val next = iterator.next()
                                if (serverMsgId < next.serverMsgId){
                                    if (mMsgList.contains(next)){
                                        TalkDataStore.deleteMessage(next)
                                    }else{
                                        mMsgList.add(next)
                                    }
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }
                // Merged failures were appended unsorted, so the whole list is resorted.
                mMsgList.sort()
            }
            // Listeners are notified even when nothing was added, with an empty toAdd.
            for (listener in mMessageChangeListenerSet) {
                listener.onMessageChange(mMsgList, toAdd,
                        isNew, fillFirst, true
                )
            }
        })
    }

    /**
     * 增加消息变化监听器
     */
    fun addMessageChangeListener(listener: IMessageChangeListener): Boolean {
        return mMessageChangeListenerSet.add(listener)
    }

    /**
     * 删除消息变化监听器
     */
    fun removeMessageChangeListener(listener: IMessageChangeListener): Boolean {
        return mMessageChangeListenerSet.remove(listener)
    }

    fun setConversationListener(listener: IConversationListener) {
        mIConversationListener = listener
    }

    fun getConversationListener(): IConversationListener? {
        return mIConversationListener
    }

    /**
     * 根据自身的角色和禁言类型判断是否被禁言
     */
    fun isBanned(): Boolean {
        val selfIdentify = UserIdentify.NORMAL.code()
        return if (mSelfInfo?.identify == selfIdentify) {
            bannedType > 0
        } else {
            ((bannedType and 8) != 0 ||
                    (bannedType and 2) != 0 ||
                    (bannedType and 4) != 0) && bannedType > 0
        }
    }

    /**
     * 紫色版聊天中是否被禁言
     */
    fun isPurpleTalkBanned(): Boolean {
        // Only conversations whose type equals the configured default limit use the higher ban
        // bits.
        if (!isPurpleTalk()){
            return false
        }
        return (bannedType and 0x10) > 0 ||
                (bannedType and 0x20) > 0 ||
                (bannedType and 0x40) > 0
    }

    /**
     * 根据禁言类型返回禁言提示文案
     */
    fun getBannedDetail(): String {
        // Bits are checked in priority order 8, 1, 2, 4, so bannedType 3 yields the all-members
        // text. A negative unBannedTime omits the day count.
        var bannedDetail = ""
        if ((bannedType and 8) > 0) {
            bannedDetail = "你已被平台禁言"
        } else if ((bannedType and 1) > 0) {
            bannedDetail = "全员禁言中"
        } else if ((bannedType and 2) > 0) {
            bannedDetail =
                    if (unBannedTime < 0) "你已被禁言" else "你已被禁言，${unBannedTime}天后解封"
        } else if ((bannedType and 4) > 0) {
            bannedDetail = "该群因违规，以全体禁言"
        }
        return bannedDetail
    }

    fun showBannedDialog(): Boolean {
        return (bannedType and 4) > 0
    }

    /**
     * Two conversations are equal when their group ids match; type and contents are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Conversation && mGroupId == other.mGroupId
    }

    /**
     * Clears messages, members and listeners; failMsgList and the other listener fields are kept.
     */
    fun destory() {
        mMsgList.clear()
        mMemberMap.clear()
        mMessageChangeListenerSet.clear()
    }

    /**
     * 设置消息已撤回
     */
    fun onMessageRecall(
            serverMsgId: Long, canReedit: Int, recallerId: String, recallerName: String) {
        // Only the first message with the matching server id is marked, and only if its msgExtra
        // map exists; the recall details go under the "recall" key.
        SystemUtils.runInUIThread(Runnable {
            for (message in mMsgList) {
                if (message.serverMsgId == serverMsgId) {
                    message.messageContent.msgExtra?.put("recall",
                            hashMapOf<String, Any>(Pair("hasRecall", 1),
                                    Pair("canReedit", canReedit),
                                    Pair("recallerName", recallerName),
                                    Pair("recallerId", recallerId))
                    )
                    notifyUpdateMessage(message)
                    break
                }
            }
        })
    }

    interface IConnectListener {
        fun onConnected()
        fun onDisconnect()
    }

    interface IConversationListener {

        /**
         * 群信息变化 群名 群主题 群头像
         */
        fun onGroupInfoChange(name: String, theme: String, headUrl: String)

        /**
         * 用户信息变化 传进来的是修改后的用户信息
         */
        fun onUserInfoChange(userInfo: GroupMemberInfo)

        /**
         * 群人数变化
         */
        fun onGroupMemberCountChange(count: Int)

        /**
         * 自己被踢下群组
         */
        fun onLeaveGroup(opType: Int)

        /**
         * 自己被禁言或者解禁
         */
        fun onBannedStateChanged(
                isBanned: Boolean,
                bannedDetail: String,
                showDialog: Boolean,
                unBannedTime: Int
        )

    }
}
