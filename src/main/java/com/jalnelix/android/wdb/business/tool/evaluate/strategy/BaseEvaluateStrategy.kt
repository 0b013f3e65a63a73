/*
 * Shared base for evaluation strategies: observer marks the strategy active and returns it for
 * chaining, cancel marks it inactive, and getTopActivity gives subclasses the foreground activity.
 */
package com.jalnelix.android.wdb.business.tool.evaluate.strategy

import android.app.Activity

import com.fenvolin.Globals
import com.fenvolin.compat.KDApplication
import com.jalnelix.android.wdb.business.tool.evaluate.EvaluateStrategyListener

abstract class BaseEvaluateStrategy(val strategyListener: EvaluateStrategyListener) {

    var bActive = false
    open fun observer(): BaseEvaluateStrategy {
        bActive = true
        return this
    }

    open fun cancel() {
        bActive = false
    }

    /**
     * Returns null when the application is not a KDApplication or the lookup throws.
     */
    fun getTopActivity(): Activity? {
        try {
            val app = Globals.getApplication()
            if (app is KDApplication) {
                return app.topicActivity
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
