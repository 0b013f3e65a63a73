/*
 * Executes the tasks of a built ProjectBuilder and tracks their completion. start() sends
 * background tasks to the executor, runs main-thread tasks inline and then waits on the shared
 * latch. Completion is funnelled through setNotifyChildren: it counts down dependent tasks by
 * name, counts the latch down for enabled tasks and notifies listeners. When the last task is
 * notified, it reports timings on the main thread. await() then fires a one-time init-finished
 * message, guarded by a flag on StartUpManager.
 */
package com.jalnelix.android.lib.startup.api.project

import android.app.Activity
import com.jalnelix.android.lib.startup.api.StartUpManager
import com.jalnelix.android.lib.startup.api.task.TaskRunnable
import com.jalnelix.android.lib.startup.api.util.MainThreadPoster
import com.jalnelix.android.lib.startup.api.util.StartUpLogger
import com.jalnelix.android.lib.startup.api.util.TaskExecutorManager
import com.jalnelix.android.lib.startup.api.util.TaskTimeTracker
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.messager.MessageBus
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * project 对象，包含task的节点关系，和队列计数器等参数
 */
@Suppress("UNCHECKED_CAST")
class SUProject(val builder: ProjectBuilder) {
    /**
     * Nothing here sets it true, so start always hands the wait to a ProjectRunnable on the
     * executor.
     */
    private var needBlock: Boolean = false
    /**
     * Started in start and stopped when the final task is notified; per-task times arrive through
     * recordTaskTime.
     */
    private val timer = TaskTimeTracker()

    // 外部可自定义配置线程池，优先使用外部的配置线程池，若外部无配置，则使用默认的线程池配置
    private val executor = builder.executor ?: TaskExecutorManager.instance.getExecutor()

    /**
     * 所有task的名称和对应的task 映射表
     */
    private val taskMap = builder.taskMap

    /**
     * 阻塞任务的计数器
     */
    private val countDownLatch = builder.countDownLatch

    /**
     * 需要阻塞的任务个数
     */
    private val blockingCount = builder.blockingCount.get()

    /**
     * 完成阻塞的任务数量
     */
    private val finishedBlockingCount = AtomicInteger()

    /**
     * 在主线程运行的任务
     */
    private val mainThreadTasks: MutableList<BaseTask> = builder.mainTasks

    /**
     * 线程中的任务
     */
    private val backgroundTasks: MutableList<BaseTask> = builder.threadTasks

    /**
     * 所有任务数量
     */
    private val totalTaskCount: Int = builder.sortedTasks.size

    /**
     * 目标Activity
     */
    var activityClass: Class<out Activity>? = builder.targetActivity

    /**
     * Public and mutable, so it can be turned off before start; when false, start only logs and
     * returns.
     */
    var autoInit: Boolean = builder.autoInit

    private val isMainProcess = builder.isMainProcess

    /**
     * Not invoked in this class; it is exposed for callers holding the project.
     */
    val blockInitCallBack: BlockInitCallBack? = builder.blockInitCallBack

    private val initCallback = builder.initCallback

    /**
     * 已完成的任务数量
     */
    private val finishedTaskCount = AtomicInteger(0)

    /**
     * project 监听器，
     */
    private val listeners: CopyOnWriteArrayList<OnProjectListener> = CopyOnWriteArrayList()

    /**
     * 记录每个task启动的时间
     */
    fun recordTaskTime(taskName: String, time: Long) {
        timer.recordTask(taskName, time)
    }

    /**
     * Same as addListener. Adding a listener twice calls it twice, and a listener added after
     * start misses onStart.
     */
    fun addProjectListener(onProjectListener: OnProjectListener) {
        listeners.add(onProjectListener)
    }

    fun addListener(onProjectListener: OnProjectListener) {
        listeners.add(onProjectListener)
    }

    /**
     * 开始运行task
     * autoInit = false时跳过执行task
     * needBlock 为true时在当前线程等待阻塞任务完成，否则在线程池中等待
     */
    fun start(timeout: Long = -1L): SUProject {
        StartUpLogger.debug("SUProject start autoInit：$autoInit isNeedBlock: $needBlock isMainProcess：$isMainProcess")
        if (autoInit) {
            // Marked before any task is dispatched, so the reported duration includes dispatch and
            // the inline main-thread work.
            timer.markStart()
            for (listener in listeners) {
                listener.onStart()
            }

            for (task: BaseTask in backgroundTasks) {
                // 如果在主进程且不支持进程可以直接执行，或者为多进程的任务可以执行
                if (if (task.isAsync()) isMainProcess else true) {
                    // Background tasks are queued first so they can proceed while the main-thread
                    // tasks below run synchronously.
                    executor.execute(TaskRunnable(this, task))
                } else {
                    setNotifyChildren(task)
                }
            }

            for (task: BaseTask in mainThreadTasks) {
                // 如果在主进程且不支持进程可以直接执行，或者为多进程的任务可以执行
                if (if (task.isAsync()) isMainProcess else true) {
                    // Runs on the caller's thread in list order; start does not continue until
                    // each one returns.
                    TaskRunnable(this, task).run()
                } else {
                    setNotifyChildren(task)
                }
            }

            // A default timeout of -1 means the wait has no limit.
            if (!needBlock) {
                executor.execute(ProjectRunnable(this, timeout))
            } else {
                await(timeout)
            }
        }
        StartUpLogger.debug("SUProject  end")
        return this
    }

    /**
     * Marks one task as done. Every child name gets one countDown, names absent from taskMap are
     * ignored, and listeners run on whichever thread calls this.
     */
    fun setNotifyChildren(task: BaseTask) {
        StartUpLogger.debug("task<${task.getName2()}> setNotifyChildren start ${task.getChildTasks()}")

        task.getChildTasks()?.let {
            for (name in it) {
                taskMap[name]?.countDown()
            }
        }
        // Only enabled tasks count the latch down, matching how build sized it, so the latch
        // reaches zero after every enabled task is notified once.
        if (task.isEnabled) {
            //汇报任务执行完成

            countDownLatch.countDown()
            finishedBlockingCount.incrementAndGet()
        }
        for (listener in listeners) {
            listener.onTaskFinish(task.getName2())
        }

        // Fires on exactly the call that reaches the total; with 5 tasks, only the fifth
        // notification reports. With no tasks it never fires.
        if (finishedTaskCount.incrementAndGet() == totalTaskCount) {
            timer.markEnd()
            // Reporting is posted to the main thread, while onFinish below runs at once on the
            // current thread.
            MainThreadPoster.post{
                initCallback?.reportTime(timer.duration, isMainProcess)
                initCallback?.reportTimes(timer.getTaskTimes(), isMainProcess)
            }
            for (listener in listeners) {
                listener.onFinish()
            }

        }
        StartUpLogger.debug("task<${task.getName2()}> setNotifyChildren end")

    }


    /**
     * 等待阻塞任务完成，timeout > 0 时最多等待timeout毫秒
     */
    fun await(timeout: Long = -1L) {
        StartUpLogger.error("SUProject tasks await")
        // Zero or negative waits without limit. markInitFinished runs even when the timed wait
        // expires before the latch reaches zero.
        if (timeout > 0) {
            countDownLatch.await(timeout, TimeUnit.MILLISECONDS)
        } else {
            countDownLatch.await()
        }
        markInitFinished()
    }

    /**
     * 触发 ACTION_INITIALIZE_FINISHED，即所有阻塞初始化已经完成;
     *
     * 仅会触发一次
     */
    private fun markInitFinished() {
        // The flag lives on StartUpManager, not on this project, so the message is sent once
        // across all SUProject instances.
        if (StartUpManager.isSUProjectInitFinished) {
            return
        }

        StartUpManager.isSUProjectInitFinished = true

        // Posts true on the ACTION_INITIALIZE_FINISHED channel.
        MessageBus.getInstance().channel("ACTION_INITIALIZE_FINISHED", Boolean::class.java).postValue(true)
        StartUpLogger.error("SUProject tasks await finish")
    }

    companion object

}
