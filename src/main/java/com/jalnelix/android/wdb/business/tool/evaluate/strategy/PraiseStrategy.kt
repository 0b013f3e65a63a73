/*
 * Triggers an evaluation when a like is reported: observer registers a local broadcast receiver
 * for the feed-like action, and each broadcast received while one of three activities is on top
 * calls doEvaluate. observer first unregisters any earlier receiver, so calling it twice keeps one
 * registration. cancel unregisters the receiver and, if responseHeaderInterceptor is set, removes
 * it from the Thor interceptor manager under praisePath.
 */
package com.jalnelix.android.wdb.business.tool.evaluate.strategy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.WdbLog
import com.jalnelix.android.wdb.business.tool.evaluate.EvaluateStrategyListener

class PraiseStrategy(strategyListener: EvaluateStrategyListener) : BaseEvaluateStrategy(strategyListener) {

    /**
     * Path the interceptor is removed under in cancel.
     */
    private val praisePath = "/ares/feed.like/1.1"
    /**
     * Assigned from outside this class; cancel removes it only when non-null and leaves the field
     * set.
     */
    var responseHeaderInterceptor: ResponseHeaderInterceptor? = null
    private var praiseReceiver: BroadcastReceiver? = null

    override fun observer(): BaseEvaluateStrategy {
        super.observer()
        WdbLog.i("UserEvaluateUtil", "PraiseStrategy observer")
        val intentFilter = IntentFilter()
        intentFilter.addAction("notification_wdb_feed_like")
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        // Drops a receiver from an earlier observer call before making a new one.
        praiseReceiver?.let { LocalBroadcastManager.getInstance(AppUtil.getAppContext()).unregisterReceiver(it) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                WdbLog.i("UserEvaluateUtil", "PraiseStrategy on BroadcastReceiver")
                //对 Flutter 点赞结果的进行监听，如果是在对应页面，则弹出评价对话框
                if (isCommunityPage()) {
                    strategyListener.doEvaluate()
                }
            }
        }
        praiseReceiver = receiver
        LocalBroadcastManager.getInstance(AppUtil.getAppContext()).registerReceiver(receiver, intentFilter)
        return this
    }

    override fun cancel() {
        super.cancel()
        WdbLog.i("UserEvaluate", "PraiseStrategy cancel")
        praiseReceiver?.let { LocalBroadcastManager.getInstance(AppUtil.getAppContext()).unregisterReceiver(it) }
        praiseReceiver = null
        responseHeaderInterceptor?.let {
            val thorManager: ThorManager = ThorManager.getInstance()
            thorManager.interceptorManager.removeResponseHeaderInterceptor(praisePath, it)
        }
    }

    /**
     * Matches by substring of the top activity's class name; returns false when there is no top
     * activity.
     */
    private fun isCommunityPage(): Boolean {
        getTopActivity()?.let {
            val activityName = it.componentName.className
            if (activityName.contains("WDBBriroZoActivity")
                    || activityName.contains("WDBBriroZoTranslucentActivity")
                    || activityName.contains("MainTabsActivity")) {
                WdbLog.i("UserEvaluate", "isCommunityPage true")
                return true
            }
            WdbLog.i("UserEvaluate", "isCommunityPage false")
            return false
        }
        return false
    }
}
