/*
 * Receives per-task times and a total time, each flagged by process.
 */
package com.jalnelix.android.lib.startup.api.util

interface TaskTimeListener {

    fun reportTimes(taskTimes: Map<String, Long>?, isMainProcess: Boolean)

    fun reportTime(time: Long, isMainProcess: Boolean)
}
