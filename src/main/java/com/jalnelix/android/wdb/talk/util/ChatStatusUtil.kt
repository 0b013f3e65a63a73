/*
 * Tracks whether the chat screen is showing and which group it shows, and reports changes to the
 * backend through TalkService.sessionSync. The activity's lifecycle calls drive it.
 * onActivityCreated and onActivityStarted record a weak reference to the activity and the group
 * id. onActivityStopped clears the foreground flag and sends status 1, and a start that follows a
 * stop sends status 2. notifyAppStatus sends status 3 for the last recorded group when the user is
 * logged in, and one shared instance from getInstance holds this state for the whole app.
 */
package com.jalnelix.android.wdb.talk.util

import android.app.Application
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.fenvolin.qualator.buyer.util.LogUtil
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity
import java.lang.ref.WeakReference

/**
 * 聊天窗口前后台状态
 */
class ChatStatusUtil {

    /**
     * Weak so this long-lived singleton does not keep a closed activity alive; getActivity returns
     * null once the activity is collected.
     */
    private var activityRef: WeakReference<TalkChatActivity>? = null

    private var foreground = false

    private var groupId: String? = null

    fun onActivityCreated(activity: TalkChatActivity, groupId: String?) {
        LogUtil.getLogger().d("TalkChatStatusUtil onActivityCreated groupId: $groupId")
        activityRef = WeakReference(activity)
        this.groupId = groupId
        // Setting foreground here means the onActivityStarted that follows creation sees true and
        // sends nothing; only a start after a stop reports status 2. Example: create, then start
        // (no call), stop (status 1), start (status 2).
        foreground = true
    }

    fun onActivityStarted(activity: TalkChatActivity, groupId: String?) {
        LogUtil.getLogger().d("TalkChatStatusUtil onActivityStarted groupId: $groupId, wasInForeground: $foreground")
        activityRef = WeakReference(activity)
        this.groupId = groupId
        val wasInForeground = foreground
        if (!wasInForeground) {
            notifyResumed(groupId)
        }
        foreground = true
    }

    fun onActivityStopped(groupId: String?) {
        LogUtil.getLogger().d("TalkChatStatusUtil onActivityStopped groupId: $groupId")
        foreground = false
        // Sent on every stop; the destroy callback that may follow sends nothing itself.
        notifyStopped(groupId)
    }

    fun onActivityDestroyed() {
        LogUtil.getLogger().d("TalkChatStatusUtil onActivityDestroyed")
        activityRef = null
        foreground = false
        // Returns to the state before onActivityCreated, and notifyAppStatus after this point
        // sends only the status, with no groupId key.
        groupId = null
    }

    fun getActivity(): TalkChatActivity? =
        activityRef?.get()

    /**
     * True only while the activity is still reachable and the last lifecycle call was a create or
     * start, not a stop or destroy.
     */
    fun isActive(): Boolean =
        activityRef?.get() != null && foreground

    fun getGroupId(): String? =
        groupId

    /**
     * 当应用处于登录态时通报后台
     */
    fun notifyAppStatus(context: Application) {
        if (AuthorityManager.isLogin(context)) {
            notifySessionStatus(3, groupId)
        }
    }

    private fun notifyResumed(groupId: String?) {
        try {
            // A null or empty group id leaves nothing to report, so no request is made.
            if (groupId.isNullOrEmpty()) {
                LogUtil.getLogger().w("TalkChatStatusUtil notifyBackendChatResumed groupId is empty")
                return
            }
            LogUtil.getLogger().d("TalkChatStatusUtil notifyBackendChatResumed groupId: $groupId")
            notifySessionStatus(2, groupId)
        } catch (e: Exception) {
            LogUtil.getLogger().e("TalkChatStatusUtil notifyBackendChatResumed error", e)
        }
    }

    private fun notifyStopped(groupId: String?) {
        try {
            if (groupId.isNullOrEmpty()) {
                LogUtil.getLogger().w("TalkChatStatusUtil notifyBackendChatStopped groupId is empty")
                return
            }
            LogUtil.getLogger().d("TalkChatStatusUtil notifyBackendChatStopped groupId: $groupId")
            notifySessionStatus(1, groupId)
        } catch (e: Exception) {
            LogUtil.getLogger().e("TalkChatStatusUtil notifyBackendChatStopped error", e)
        }
    }

    /**
     * Builds the request map in insertion order, with groupId first when present and then status;
     * the callback only logs the outcome.
     */
    private fun notifySessionStatus(status: Int, groupId: String?) {
        LogUtil.getLogger().d("TalkChatStatusUtil notify groupId: $groupId , status is $status")
        ThorManager.getInstance().getService(TalkService::class.java).sessionSync(LinkedHashMap<String, Any>().also {
            if (!groupId.isNullOrEmpty()) {
                it["groupId"] = groupId
            }
            it["status"] = status
        }, object : ThorCallback<Boolean>() {
            override fun onSuccess(status: ThorStatus, result: Boolean?) {
                LogUtil.getLogger().d("TalkChatStatusUtil leaveConversation success groupId: $groupId")
            }

            override fun onFailure(e: ThorException) {
                LogUtil.getLogger().e("TalkChatStatusUtil leaveConversation error groupId: $groupId, code: ${e.code}", e)
            }
        })
    }

    companion object {
        private val instanceLazy = lazy { ChatStatusUtil() }

        fun getInstance(): ChatStatusUtil =
            instanceLazy.value
    }
}
