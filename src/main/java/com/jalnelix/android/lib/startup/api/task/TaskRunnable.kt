/*
 * Runs one BaseTask on a pool thread. It first raises the thread to the task's priority and blocks
 * in await, then calls onFinish, onReady and onRelease in that order, recording the time taken on
 * the project. Any exception is logged and swallowed. The finally block always notifies the
 * project about the task's children and restores the thread's earlier priority, so a reused pool
 * thread does not keep the last task's priority.
 */
package com.jalnelix.android.lib.startup.api.task

import android.os.Process
import android.os.SystemClock
import com.jalnelix.android.lib.startup.api.project.SUProject
import com.jalnelix.android.lib.startup.api.util.StartUpLogger
import com.jalnelix.android.lib.startup.common.task.BaseTask

/**
 * 执行 [BaseTask] 的单元
 */
class TaskRunnable(val project: SUProject, val task: BaseTask) : Runnable {

    override fun run() {
        val oldPriority = Process.getThreadPriority(Process.myTid())
        try {
            // Applies the task's priority to the thread running it before any task code runs.
            Process.setThreadPriority(task.getPriority())
            StartUpLogger.debug("task<" + task.name + "> await")
            task.await()
            task.onFinish()
            // The timer starts after await, so the recorded time covers only onReady and excludes
            // waiting on dependencies.
            val start = SystemClock.elapsedRealtime()
            StartUpLogger.debug("task<" + task.name + "> run")
            task.onReady()
            val finishTime = SystemClock.elapsedRealtime() - start
            project.recordTaskTime(task.name, finishTime)
            task.onRelease()
            StartUpLogger.debug("task<" + task.name + "> finishTime: $finishTime")
        } catch (e: Exception) {
            e.printStackTrace()
            StartUpLogger.error("task<" + task.name + "> error: " + e.message + " \n " + e.stackTrace)
        } finally {
            // Runs even when a step threw, so setNotifyChildren is reached for every task this
            // runnable executes.
            project.setNotifyChildren(task)
            Process.setThreadPriority(oldPriority)
        }
    }
}
