/*
 * A single callback that a strategy fires to trigger the rating prompt.
 */
package com.jalnelix.android.wdb.business.tool.evaluate

interface EvaluateStrategyListener {
    fun doEvaluate()
}
