/*
 * Base activity for the talk module. onCreate sets the layout from layoutId and then calls initUI
 * and initData in that order. The activity also holds a broadcast receiver that is registered on
 * every start and unregistered on every stop.
 */
package com.jalnelix.android.wdb.talk.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.fenvolin.lib.log.Logger
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.talk.notify.TalkNotifier
import com.jalnelix.android.wdb.talk.util.UserSession

abstract class BaseActivity : DefaultActivity() {

    val logger: Logger
    private val baseBroadcastReceiver: BroadcastReceiver

    init {
        logger = UserSession.logger
        // Receives remind-message broadcasts while this activity is started
        baseBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before initUI so subclasses can look up views there.
        setContentView(layoutId())
        initUI()
        initData()
    }

    override fun onStart() {
        super.onStart()
        // Registration errors are caught and ignored, so onStart still goes on to call cancelAll.
        try {
            val intentFilter = IntentFilter("com.jalnelix.android.wdb.talk.remind.msg")
            // Priority 10 orders this receiver among other receivers of ordered broadcasts with
            // this action.
            intentFilter.priority = 10
            this.registerReceiver(baseBroadcastReceiver, intentFilter)
        } catch (e: Exception) {}
        // TalkNotifier's cancelAll is called each time the activity starts.
        TalkNotifier.getInstance().cancelAll(this)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration made in onStart.
        this.unregisterReceiver(baseBroadcastReceiver)
    }

    abstract fun layoutId(): Int

    abstract fun initUI()

    abstract fun initData()
}
