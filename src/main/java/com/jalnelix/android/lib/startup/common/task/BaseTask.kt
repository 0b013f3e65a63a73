/*
 * Base for named startup tasks that wait on other tasks by name. The constructor copies
 * getDependencyNames() and sizes a CountDownLatch to that count, so await() blocks until
 * countDown() has run once per dependency. Lifecycle callbacks are passed on to every registered
 * sub-task.
 */
package com.jalnelix.android.lib.startup.common.task

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

abstract class BaseTask(val name: String) : Task {

    companion object {
        //任务优先级稍微低一点
        const val PRIORITY_LOW = -2
    }

    //自己依赖的任务的name列表
    private val dependencies = mutableListOf<String>()

    //直接依赖自己的任务
    private val childTasks = mutableListOf<String>()

    /**
     * Replaces the names of the tasks that depend directly on this one, rather than adding to
     * them.
     */
    fun setChildNames(taskList: List<String>) {
        childTasks.clear()
        childTasks.addAll(taskList)
    }

    fun getChildTasks() = childTasks

    fun getDependencies() = dependencies

    override fun getName2() = name

    // latch 的计数为依赖任务的数量
    private val latch: CountDownLatch

    /**
     * This block must stay below the dependencies field, because it fills that list. With no
     * dependencies, the latch starts at zero and await() returns at once.
     */
    init {
        dependencies.clear()
        dependencies.addAll(getDependencyNames())
        latch = CountDownLatch(dependencies.size)
    }

    fun await() {
        latch.await()
    }

    fun countDown() {
        latch.countDown()
    }

    override fun getPriority() = PRIORITY_LOW

    override fun isBlocking() = false

    override fun onStart() {
        subTasks.forEach {
            it.onStart()
        }
    }

    override fun onFinish() {
        subTasks.forEach {
            it.onFinish()
        }
    }

    override fun onRelease() {
        subTasks.forEach {
            it.onRelease()
        }
    }


    /**
     * 任务是否可用
     */
    override val isEnabled: Boolean
        get() = true


    /**
     * A copy-on-write list lets forEach go through a snapshot, even while sub-tasks are added or
     * removed.
     */
    private val subTasks by lazy {
        CopyOnWriteArrayList<TaskLifecycle>()
    }

    fun addSubTask(task: TaskLifecycle?) {
        task?.let { subTasks.add(it) }
    }

    fun removeSubTask(task: TaskLifecycle?) {
        task?.let { subTasks.remove(it) }
    }

    override fun toString(): String {
        return "SUTask(name='$name',dependList is $dependencies)"
    }

    override fun isAsync() = true
}
