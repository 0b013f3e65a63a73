/*
 * Describes a startup task by its name, the names it depends on, its priority, its blocking, async
 * and enabled flags, and its lifecycle callbacks.
 */
package com.jalnelix.android.lib.startup.common.task

interface Task : TaskLifecycle {

    fun getDependencyNames(): List<String>

    fun getName2(): String

    /**
     * 是否阻塞
     */
    fun isBlocking(): Boolean

    fun isAsync(): Boolean

    /**
     * 执行优先级，默认为-2
     */
    fun getPriority(): Int

    fun onReady()

    /**
     * 运行是否有效
     */
    val isEnabled: Boolean


}
