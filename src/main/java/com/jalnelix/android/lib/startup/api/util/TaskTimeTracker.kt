/*
 * Stores per-task times in a companion ConcurrentHashMap shared by every tracker instance, keeps
 * the first time recorded for a name and logs repeats, and measures one span between markStart and
 * markEnd.
 */
package com.jalnelix.android.lib.startup.api.util

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

class TaskTimeTracker {

    private var startTime = 0L
    private var endTime = 0L
    var duration = 0L
        private set

    companion object {
         val taskTimes: MutableMap<String, Long> =
            ConcurrentHashMap()

    }

    fun getTaskTimes(): Map<String, Long> {
        return taskTimes
    }

    fun recordTask(taskName: String, time: Long) {

        if (taskTimes.containsKey(taskName)) {
            StartUpLogger.error("this " + taskName + " task has been executed")
        } else {
            taskTimes[taskName] = time
        }
    }

    fun markStart() {
        startTime = SystemClock.elapsedRealtime()
    }

    fun markEnd() {
        endTime = SystemClock.elapsedRealtime()
        // When markEnd runs without a prior markStart, startTime is 0, so duration keeps its
        // previous value; both marks are reset to 0 on every path.
        if (startTime <= 0L || endTime <= 0L || startTime >= endTime) {
            startTime = 0L
            endTime = 0L
            return
        }
        duration = endTime - startTime
        startTime = 0L
        endTime = 0L
    }
}
