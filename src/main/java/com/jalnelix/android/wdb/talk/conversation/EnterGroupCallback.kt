/*
 * Subscription callback: after a successful subscribe while ConversationManager.subRetryCount is
 * above 0, it posts another enterGroup for the same group after a random 0–999 ms delay.
 */
package com.jalnelix.android.wdb.talk.conversation

import com.fenvolin.lib.link.api.ILinkSendCallback

internal open class EnterGroupCallback(private val groupId: String) : ILinkSendCallback {

    override fun onSuccess() {
        if (ConversationManager.subRetryCount > 0) {
            ThreadDispatcher.getDispatcher().post(
                    { ConversationManager.enterGroup(groupId) }, (1000 * Math.random()).toLong())
        }
    }

    override fun onFailed(code: Int, reason: String) {
        // 订阅失败时不做处理
    }
}
