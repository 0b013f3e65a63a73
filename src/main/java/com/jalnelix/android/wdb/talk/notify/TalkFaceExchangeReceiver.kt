/*
 * Listens on the WDMessager bus for the emoji exchange success route and, when a matching message
 * arrives on the main thread, asks FaceManager to refresh its cached faces.
 */
package com.jalnelix.android.wdb.talk.notify

import android.content.Context
import com.fenvolin.lib.im.emoji.FaceManager
import com.fenvolin.lib.utils.ProcessUtils
import com.jalnelix.android.messager.WDMessager
import com.jalnelix.android.messager.core.WDMessage
import com.jalnelix.android.messager_annotation.ThreadMode

/**
 * 表情兑换后，刷新表情缓存
 */
object TalkFaceExchangeReceiver {

    private const val EXCHANGE_SUCCESS_ROUTE = "ecard_emoji_exchange_success"

    private var registered: Boolean = false

    @Synchronized
    fun register(context: Context) {
        if (ProcessUtils.isMainProcess(context) && !registered) {
            WDMessager.getInstance().registerIfAbsent(this, EXCHANGE_SUCCESS_ROUTE, ThreadMode.MAIN, "onExchangeSuccess", WDMessage::class.java)
            registered = true
        }
    }

    fun onExchangeSuccess(message: WDMessage) {
        // Drops messages for any other route.
        if (message.route != EXCHANGE_SUCCESS_ROUTE) {
            return
        }

        FaceManager.getInstance().refreshFaces(null)
    }
}
