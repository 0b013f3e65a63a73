/*
 * Sends a share card to a chat group, then sends the user's accompanying text as a second message
 * once the card's send callback returns. sendShareMessage picks a card content type from the
 * share's msgType, attaches the whole ShareBean as attributes and records an analytics click. It
 * sends through the open Conversation when one exists and through MessageSendHelper otherwise. The
 * matching callback shows a success toast on the UI thread and then calls sendTextMessage by the
 * same route, so the text goes out only after the card's result arrives.
 */
package com.jalnelix.android.wdb.talk.util

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.talk.conversation.Conversation
import com.jalnelix.android.wdb.talk.conversation.ConversationManager
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.CommonCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.FeedCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.ShopCardMessageContent
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.wdb.business.tool.AppUtil
import java.util.HashMap

/**
 * 分享等消息发送辅助
 */
object TalkMessageSender {

    fun sendShareMessage(
        activity: FragmentActivity,
        shareBean: ShareBean,
        groupId: String,
        otherMessage: String
    ) {
        val nickName = UserSession.getNickName()
        // Example: msgType 103 with title "Sale" gives a FeedCardMessageContent with the link
        // prefix before "Sale". Type 102 uses the bare title, 105 to 107 use fixed text, and any
        // other type falls back to a common card with the prefixed title.
        val messageContent: AbsMessageContent =
            when (shareBean.msgType) {
                102 -> GoodCardMessageContent(shareBean.getTitle())
                103 -> FeedCardMessageContent("[链接]" + shareBean.getTitle())
                104 -> ShopCardMessageContent("[链接]" + shareBean.getTitle())
                105 -> JoinGroupCardMessageContent("[链接]分享了一个群聊")
                106 -> PersonCardMessageContent("[链接]分享了一个玩家")
                107 -> CommonCardMessageContent("[链接]分享了一个活动")
                else -> CommonCardMessageContent("[链接]" + shareBean.getTitle())
            }
        val properties = HashMap<String, Any?>()
        properties["pageType"] = shareBean.msgType
        WDUT.trackClickEvent("spaceSendShare", properties)
        // The ShareBean is serialized with fastjson and parsed back into attributes, so the card
        // carries every serialized field of the share as its detail.
        messageContent.msgDetail = (JsonUtils.parseAttributes(JSON.toJSONString(shareBean)))
        val msg = Message(UserSession.getUserId(), groupId, messageContent)
        // With no conversation found for the group, the message goes through MessageSendHelper
        // instead.
        val conversation = ConversationManager.getConversation(groupId)
        if (conversation != null) {
            conversation.sendMessage(
                msg,
                ShareSendCallback(activity, conversation, otherMessage, groupId)
            )
        } else {
            MessageSendHelper.send(
                msg,
                OfflineShareSendCallback(activity, otherMessage, groupId)
            )
        }
    }

    /**
     * 发送文本消息
     */
    private fun sendTextMessage(conversation: Conversation?, messageContent: String?, groupId: String) {
        // TextUtils.isEmpty is also true for null, so the !! below never sees null; an empty
        // otherMessage sends nothing.
        if (TextUtils.isEmpty(messageContent)) {
            return
        }
        val textMessageContent = TextMessageContent(messageContent!!)
        val message = Message(
            UserSession.getUserId(), groupId, textMessageContent
        )
        if (conversation != null) {
            conversation.sendMessage(message, TextSendCallback())

        } else {
            MessageSendHelper.send(message, OfflineTextSendCallback())
        }
    }

    class TextSendCallback : MessageSendHelper.MessageSendCallback {
        override fun callback(respCode: Int, respDetail: String) {
            UserSession.getLogger().d("sendMsg textMessage $respCode----$respDetail")
        }
    }

    class OfflineTextSendCallback : MessageSendHelper.MessageSendCallback {
        override fun callback(respCode: Int, respDetail: String) {
            UserSession.getLogger().d("sendMsg textMessage $respCode----$respDetail")
        }
    }

    /**
     * Holds the activity and conversation until the send callback runs.
     */
    class ShareSendCallback(
        private val activity: FragmentActivity,
        private val conversation: Conversation,
        private val otherMessage: String,
        private val groupId: String
    ) : MessageSendHelper.MessageSendCallback {

        /**
         * The response code is only logged; the toast and the follow-up text come after whatever
         * code arrives.
         */
        override fun callback(respCode: Int, respDetail: String) {
            UserSession.getLogger().d("sendMsg cardMessage $respCode----$respDetail")
            // runOnUiThread runs the toast at once when already on the main thread and otherwise
            // posts it there.
            activity.runOnUiThread(ShareToastRunnable)
            sendTextMessage(conversation, otherMessage, groupId)
        }

        /**
         * Holds no state, so one shared Runnable serves every callback; it uses the application
         * context, so the toast does not depend on the activity.
         */
        object ShareToastRunnable : Runnable {
            override fun run() {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "分享成功")
            }
        }
    }

    class OfflineShareSendCallback(
        private val activity: FragmentActivity,
        private val otherMessage: String,
        private val groupId: String
    ) : MessageSendHelper.MessageSendCallback {

        override fun callback(respCode: Int, respDetail: String) {
            UserSession.getLogger().d("sendMsg cardMessage $respCode----$respDetail")
            activity.runOnUiThread(OfflineShareToastRunnable)
            // Passing null keeps the follow-up text on the MessageSendHelper route used for the
            // card.
            sendTextMessage(null, otherMessage, groupId)
        }

        object OfflineShareToastRunnable : Runnable {
            override fun run() {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "分享成功")
            }
        }
    }
}
