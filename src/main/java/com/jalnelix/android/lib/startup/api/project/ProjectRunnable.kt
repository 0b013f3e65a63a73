/*
 * Holds a pool thread blocked in SUProject.await, so the caller of start is not blocked. It logs
 * how long the wait took, including a wait cut short by the timeout.
 */
package com.jalnelix.android.lib.startup.api.project

import android.os.SystemClock
import com.jalnelix.android.lib.startup.api.util.StartUpLogger

/**
 * 在子线程等待project阻塞任务完成的runnable
 */
class ProjectRunnable(val project: SUProject, val timeout: Long) : Runnable {
    override fun run() {
        StartUpLogger.debug("SUProjectRunnable  start ")
        val startTime = SystemClock.elapsedRealtime()

        project.await(timeout)
        val duration = SystemClock.elapsedRealtime() - startTime

        StartUpLogger.debug("SUProjectRunnable  end time:$duration")
    }
}
