/*
 * Decides when to send the user to a screen that asks them to enable notifications, and reports
 * the user's push preferences. The static reminder check is due after seven days and is skipped
 * for new devices or when notifications are already on. Each ViewModel instance holds three push
 * switches that setPushSwitches fills in. syncPushSwitches and reportOpenInfoWindowOpen both turn
 * those switches into request or tracking values, with the same order of precedence.
 */
package com.jalnelix.android.wdb.im.ui.model

import android.content.Context
import androidx.lifecycle.ViewModel
import com.fenvolin.nav.Nav
import com.fenvolin.qualator.buyer.util.FileUtil
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager
import com.jalnelix.android.wdb.business.tool.NotificationsUtils
import com.jalnelix.android.wdb.im.thor.AresService
import java.util.HashMap

internal class OpenNotificationViewModel : ViewModel() {

    companion object {
        /**
         * Lives in the companion object, so it is shared by all instances. After one navigation it
         * blocks further reminders for the rest of the process.
         */
        private var notificationOpened: Boolean = false
        private val OPEN_NOTIFICATION_KEY = "IM_Open_Notification_Key"

        // Due when never shown before or at least 7 days have passed since the last time
        @JvmStatic
        fun isReminderDue(context: Context): Boolean {
            // A stored value of zero or less counts as never shown, so the reminder is due.
            val lastOpenTimestamp = FileUtil.loadLong(context, OPEN_NOTIFICATION_KEY)
            if (lastOpenTimestamp <= 0L) {
                return true
            }
            // Integer division drops partial days, so 6 days and 23 hours gives 6 and the reminder
            // is not yet due.
            val days = (System.currentTimeMillis() - lastOpenTimestamp) / 86400000
            return days >= 7L
        }

        @JvmStatic
        fun showOpenNoticeIfNeeded(context: Context) {
            if (notificationOpened) return

            if (UserGroupManager.Manager.isNewDevice()) return

            if (NotificationsUtils.isNotificationEnabled(context)) return

            // The flag and the timestamp are set only after navigation. Together they stop repeats
            // in this process and within the next seven days.
            if (isReminderDue(context)) {
                Nav.from(context).toUri("weidianbuyer://wdb/im_open_notice")
                notificationOpened = true
                FileUtil.saveLong(context, OPEN_NOTIFICATION_KEY, System.currentTimeMillis())
            }
        }

    }


    /**
     * These hold no meaning until setPushSwitches is called, and they all start as false.
     */
    private var importmanEnabled: Boolean = false
    private var interactionEnabled: Boolean = false
    private var fullServiceEnabled: Boolean = false

    private fun isImportmanEnabled(): Boolean = importmanEnabled

    fun setPushSwitches(importmanEnabled: Boolean, interactionEnabled: Boolean, fullServiceEnabled: Boolean) {
        this.importmanEnabled = importmanEnabled
        this.interactionEnabled = interactionEnabled
        this.fullServiceEnabled = fullServiceEnabled
    }

    fun openNotificationSettings(context: Context) {
        NotificationsUtils.toOpenNotification(context)
    }

    /**
     * Precedence is full service, then interaction, then importman. For example,
     * fullServiceEnabled true sends importmanService=1 and interaction=1 whatever the other flags
     * are. If all three are false the map stays empty, but it is still sent.
     */
    fun syncPushSwitches() {
        val pushSwitchMap = HashMap<String, String>()
        if (fullServiceEnabled) {
            pushSwitchMap["importmanService"] = "1"
            pushSwitchMap["interaction"] = "1"
        } else if (interactionEnabled) {
            pushSwitchMap["importmanService"] = "0"
            pushSwitchMap["interaction"] = "1"
        } else if (isImportmanEnabled()) {
            pushSwitchMap["importmanService"] = "1"
            pushSwitchMap["interaction"] = "0"
        }
        // The request is asynchronous, and its result goes only to PushSwitchCallback.
        ThorManager.getInstance().getService(AresService::class.java)
            .batchUpdatePushSwitch(pushSwitchMap, PushSwitchCallback())
    }

    /**
     * clickType 0 marks the window being closed, and 1 marks it being opened.
     */
    fun reportOpenInfoWindowClose() {
        val params = HashMap<String, String>(1)
        params["clickType"] = "0"
        WDUT.commitClickEvent("openInfoWindow", params)
    }

    fun reportOpenInfoWindowOpen() {
        val params = HashMap<String, String>(1)
        params["clickType"] = "1"
        // openType follows the same precedence as syncPushSwitches: 2 for full service, 1 for
        // interaction and 0 for importman. It is left out when all switches are false.
        if (fullServiceEnabled) {
            params["openType"] = "2"
        } else if (interactionEnabled) {
            params["openType"] = "1"
        } else if (isImportmanEnabled()) {
            params["openType"] = "0"
        }
        WDUT.commitClickEvent("openInfoWindow", params)
    }

    /**
     * onSuccess passes its status and data on to handleSuccess.
     */
    class PushSwitchCallback : ThorCallback<String>() {

        override fun onSuccess(status: ThorStatus, data: String?) {
            handleSuccess(status, data)
        }

        fun handleSuccess(status: ThorStatus, data: String?){

        }

        override fun onFailure(ex: ThorException) {

        }
    }
}
