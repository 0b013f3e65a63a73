/*
 * Looks up a task by name in this provider's own map first and, when the name is absent there,
 * asks the parent provider, so providers form a chain that is searched from child to root.
 */
package com.jalnelix.android.lib.startup.api.task

import com.jalnelix.android.lib.startup.common.task.BaseTask

/** Task 存储者的链式调用父类 */
open class ChainedTaskProvider(var parent: TaskProvider?) :
    TaskProvider {
    private val tasks: HashMap<String, BaseTask> = hashMapOf()
    override fun findTask(taskName: String): BaseTask? {
        return tasks[taskName] ?: parent?.findTask(taskName)
    }

    /**
     * Checks only this level's map and never consults the parent.
     */
    fun containsTask(taskName: String) = tasks.containsKey(taskName)
}
