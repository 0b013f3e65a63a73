/*
 * Start, finish and release callbacks that BaseTask forwards to each of its sub-tasks.
 */
package com.jalnelix.android.lib.startup.common.task

interface TaskLifecycle {
    fun onStart()
    fun onFinish()
    fun onRelease()
}
