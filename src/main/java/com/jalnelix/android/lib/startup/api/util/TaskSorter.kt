/*
 * Orders startup tasks so that each one comes after every task it depends on. Tasks with no
 * dependencies seed a deque; each task popped from it lowers the remaining-dependency count of its
 * dependants, and a dependant whose count reaches zero is enqueued. sortTasks also fills the
 * caller's name-to-task map and gives each task the names of its dependants through setChildNames.
 * linkDependencies does only that map and child linking, for a list that is already sorted.
 */
package com.jalnelix.android.lib.startup.api.util

import com.jalnelix.android.lib.startup.api.task.SUTaskException
import com.jalnelix.android.lib.startup.common.task.BaseTask
import java.util.ArrayDeque

object TaskSorter {

    @JvmStatic
    fun sortTasks(
        list: List<BaseTask>,
        taskMap: MutableMap<String, BaseTask>
    ): MutableList<BaseTask> {
        val allTaskDependencies: MutableMap<String, ArrayList<BaseTask>> = HashMap()
        val childTaskNames: MutableMap<String, ArrayList<String>>? = HashMap()
        val sortResult: MutableList<BaseTask> =
            ArrayList<BaseTask>()
        val startDeque =
            ArrayDeque<BaseTask>()
        val taskDependSize: MutableMap<String, Int> = HashMap()
        for (startUpTask in list) {
            val key = startUpTask.name
            // Duplicate names throw before sorting starts, and taskMap may already hold the
            // entries added before the duplicate.
            if (taskDependSize.containsKey(key)) {
                throw SUTaskException("startUpTask is repeat, startUpTask is " + startUpTask + ", list is " + list)
            }
            val dependencies = startUpTask.getDependencies()
            val size =
                if (dependencies == null) 0 else dependencies.size
            taskDependSize[key] = size
            taskMap[key] = startUpTask
            if (size == 0) {
                startDeque.offer(startUpTask)
            }
        }
        for (startUpTask in list) {
            val dependencies = startUpTask.getDependencies()
            if (dependencies == null) {
                continue
            }
            for (key in dependencies) {
                var taskDepends =
                    allTaskDependencies[key]
                var childNames = childTaskNames?.get(key)
                taskDepends = taskDepends ?: ArrayList()
                childNames = childNames ?: ArrayList()
                taskDepends.add(startUpTask)
                childNames.add(startUpTask.name)
                allTaskDependencies[key] = taskDepends
                childTaskNames?.set(key, childNames)
            }
        }
        // setChildNames is called only for names that some task depends on, so a task without
        // dependants keeps whatever child names it had before.
        for ((key, value) in taskMap) {
            val tasks = childTaskNames?.get(key)
            if (tasks != null) {
                value.setChildNames(tasks)
            }
        }
        // Example: A has no dependencies, B needs A, and C needs A and B, so the counts are 0, 1
        // and 2. Popping A drops B to 0, so B is enqueued, and C to 1. Popping B drops C to 0, so
        // C is enqueued. The result is A, B, C.
        while (!startDeque.isEmpty()) {
            // pop takes from the head and offer adds at the tail, so ready tasks come out
            // first-in, first-out.
            val startUpTask = startDeque.pop()
            sortResult.add(startUpTask)
            val startTaskList =
                allTaskDependencies[startUpTask.name] ?: continue
            for (startUpTask1 in startTaskList) {
                val key = startUpTask1.name
                var size = taskDependSize[key] ?: 0
                size -= 1
                if (size == 0) {
                    startDeque.offer(startUpTask1)
                }
                taskDependSize[key] = size
            }
        }
        // A count that never reaches zero, caused by a cycle or by a dependency name that matches
        // no listed task, leaves fewer tasks in the result than in the input.
        if (list.size != sortResult.size) {
            throw SUTaskException("Ring appeared，Please check.list is " + list + ", result is " + sortResult)
        }
        return sortResult
    }

    /**
     * 将 依赖关系链接到 [SUTask][BaseTask]
     */
    @JvmStatic
    fun linkDependencies(sortList: List<BaseTask>, taskMap: MutableMap<String, BaseTask>) {
        val allTaskDependencies =
            HashMap<String, ArrayList<String>>()
        for (task in sortList) {

            taskMap[task.name] = task
            val dependencies = task.getDependencies()
            if (dependencies == null) {
                continue
            }
            for (key in dependencies) {
                var taskDepends = allTaskDependencies[key]
                taskDepends = taskDepends ?: ArrayList()
                taskDepends.add(task.name)
                allTaskDependencies[key] = taskDepends
            }
        }
        for (startUpTask in sortList) {
            val startTaskList = allTaskDependencies[startUpTask.name]
            if (startTaskList != null) {
                startUpTask.setChildNames(startTaskList)
            }
        }
    }
}
