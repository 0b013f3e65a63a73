/*
 * Holds the user's three push-switch choices, sends them as importmanService and interaction flags
 * through the AresService batch update, and reports clicks on the open-info window.
 * setPushSwitches has to run before updatePushSwitch or trackOpenInfoWindowClick, because all
 * three flags start false and nothing else sets them. The companion gate decides whether to
 * navigate to the open-notice page; its shown flag is shared by every instance for the whole
 * process, while the last-shown time is stored under a fixed key.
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

class ImNotificationViewModel : ViewModel() {

    private var importmanServiceOnly = false
    private var interactionOnly = false
    private var bothSwitchesOn = false


    companion object {
        /**
         * Set after the first navigation and never reset, so the notice opens at most once per
         * process even when the stored time says it is due again.
         */
        private var openNoticeShown = false
        private val openNotificationKey = "IM_Open_Notification_Key"

        // The notice is due when it was never shown or was last shown at least 7 days ago
        @JvmStatic
        fun isOpenNoticeDue(context: Context): Boolean {
            val lastShowTime = FileUtil.loadLong(context, openNotificationKey)
            // A missing or non-positive stored time counts as never shown.
            if (lastShowTime <= 0) {
                return true
            }
            // Integer division truncates to whole days: shown 6 days 23 hours ago gives 6, so not
            // yet due; exactly 7 days gives 7.
            val diffDays = (System.currentTimeMillis() - lastShowTime) / (24 * 60 * 60 * 1000)
            return diffDays >= 7
        }

        @JvmStatic
        fun tryShowOpenNotice(context: Context) {
            if (openNoticeShown) {
                return
            }
            if (UserGroupManager.Manager.isNewDevice()) {
                return
            }
            if (NotificationsUtils.isNotificationEnabled(context)) {
                return
            }

            if (isOpenNoticeDue(context)) {
                Nav.from(context).toUri("weidianbuyer://wdb/im_open_notice")
                openNoticeShown = true
                // The time is saved only after navigation, so the 7-day wait counts from the last
                // actual display.
                FileUtil.saveLong(context, openNotificationKey, System.currentTimeMillis())
            }
        }
    }

    fun setPushSwitches(importmanServiceOnly: Boolean, interactionOnly: Boolean, bothSwitchesOn: Boolean) {
        this.importmanServiceOnly = importmanServiceOnly
        this.interactionOnly = interactionOnly
        this.bothSwitchesOn = bothSwitchesOn
    }

    fun openNotificationSettings(context: Context) {
        NotificationsUtils.toOpenNotification(context)
    }

    fun updatePushSwitch() {
        val map = HashMap<String, String>()
        // Checked in the order both, interaction, importman, so the earliest true flag decides;
        // for example bothSwitchesOn and interactionOnly both true still sends two "1" values.
        // With all three false the map stays empty and is still sent.
        if (bothSwitchesOn) {
            map["importmanService"] = "1"
            map["interaction"] = "1"
        } else if (interactionOnly) {
            map["importmanService"] = "0"
            map["interaction"] = "1"
        } else if (isImportmanServiceOnly()) {
            map["importmanService"] = "1"
            map["interaction"] = "0"
        }
        ThorManager.getInstance()
            .getService(AresService::class.java)
            .batchUpdatePushSwitch(map, PushSwitchCallback())

    }

    class PushSwitchCallback : ThorCallback<String>() {
        override fun onSuccess(p0: ThorStatus, p1: String?) {

        }

        override fun onFailure(p0: ThorException) {
        }
    }

    private fun isImportmanServiceOnly(): Boolean {
        return this.importmanServiceOnly
    }

    fun trackOpenInfoWindowDismiss() {
        val map = HashMap<String, String>(1)
        map["clickType"] = "0"
        WDUT.commitClickEvent("openInfoWindow", map)
    }

    fun trackOpenInfoWindowClick() {
        val map = HashMap<String, String>(1)
        map["clickType"] = "1"
        // openType follows the same priority, giving 2, then 1, then 0; with no flag set only
        // clickType is reported.
        if (bothSwitchesOn) {
            map["openType"] = "2" //全开启
        } else if (interactionOnly) {
            map["openType"] = "1"
        } else if (isImportmanServiceOnly()) {
            map["openType"] = "0"
        }
        WDUT.commitClickEvent("openInfoWindow", map)
    }
}
