/*
 * Contract for looking up a task by its name, returning null when no task matches.
 */
package com.jalnelix.android.lib.startup.api.task

import com.jalnelix.android.lib.startup.common.task.BaseTask

/**
 * Task 存储者接口
 */
interface TaskProvider {
    fun findTask(taskName: String): BaseTask?
}
