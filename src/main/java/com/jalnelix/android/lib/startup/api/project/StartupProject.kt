/*
 * Runs a set of startup tasks built by a StartupBuilder and tracks when they finish. init() hands
 * background tasks to a thread pool and runs blocking tasks on the calling thread. Each finished
 * or skipped task reports through notifyChildren, which releases its children, counts down the
 * latch for blocking tasks and informs listeners. When every task has reported, trace records go
 * to the callback on the main thread. Waiting on the latch, either inline or on the pool, ends in
 * a single "initialize finished" broadcast.
 */
package com.jalnelix.android.lib.startup.api.project

import android.app.Activity
import com.jalnelix.android.lib.startup.api.StartupState
import com.jalnelix.android.lib.startup.api.task.TaskRunnable
import com.jalnelix.android.lib.startup.api.util.ExecutorFactory
import com.jalnelix.android.lib.startup.api.util.MainThread
import com.jalnelix.android.lib.startup.api.util.StartupCallback
import com.jalnelix.android.lib.startup.api.util.StartupLogger
import com.jalnelix.android.lib.startup.api.util.Tracer
import com.jalnelix.android.lib.startup.common.task.StartupTask
import framework.livedata.LiveDataHub
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 任务的调度器
 */
class StartupProject(val builder: StartupBuilder) {

    /**
     * 任务完成的次数
     */
    private val finishedCounter: AtomicInteger = AtomicInteger(0)

    /**
     * 任务的线程池
     */
    private val executor: ThreadPoolExecutor

    /**
     * 任务的集合
     */
    private val tasksByName: Map<String, StartupTask>

    /**
     * 阻塞任务的Latch，当阻塞的任务都完成后，可以调用MainActivity
     */
    private val initLatch: CountDownLatch

    /**
     * def 阻塞的任务个数
     */
    private val initialTaskCount: Int

    /**
     * Number of blocking tasks that have reported through notifyChildren so far.
     */
    private val completedTaskCount = AtomicInteger()
    /**
     * 阻塞任务的集合
     */
    private val initTasks: List<StartupTask>

    /**
     * 后台任务的集合
     */
    private val asyncTasks: List<StartupTask>

    /**
     * 所有任务的个数
     */
    private val totalTaskCount: Int
    var activityClass: Class<out Activity>?
    var autoInit: Boolean
    private val isMainProcess: Boolean


    private var needBlock: Boolean = false

    private val tracer = Tracer()

    val config: StartupConfig
    private val callback: StartupCallback?

    init {
        // If the builder supplies no executor, one from ExecutorFactory is used.
        executor = builder.executor ?: ExecutorFactory.getInstance().createExecutor()
        this.tasksByName = builder.tasksByName
        this.initLatch = builder.initLatch
        // A snapshot of the builder's counter taken at construction; later changes to that counter
        // are not seen here.
        this.initialTaskCount = builder.initialTaskCount.get()
        this.initTasks = builder.initTasks
        this.asyncTasks = builder.asyncTasks
        // The finish check in notifyChildren compares against this count, so each task must report
        // exactly once for onFinish to fire.
        this.totalTaskCount = builder.allTasks.size

        this.activityClass = builder.activityClass
        this.autoInit = builder.autoInit
        this.isMainProcess = builder.isMainProcess
        this.config = builder.config
        this.callback = builder.callback
    }

    fun recordTime(taskName: String, cost: Long) {
        tracer.recordTime(taskName, cost)
    }

    /**
     * 任务执行的监听器
     */
    private val projectListeners = CopyOnWriteArrayList<ProjectListener>()

    /**
     * 添加engine的监听器
     *
     * @param onProjectListener
     */
    fun addProjectListener(onProjectListener: ProjectListener) {
        projectListeners.add(onProjectListener)
    }

    /**
     * @see .addProjectListener
     */
    fun registerProjectListener(onProjectListener: ProjectListener) {
        addProjectListener(onProjectListener)
    }


    /**
     * 启动启动任务(包含阻塞和后台任务)
     *
     * @param timeout 阻塞时间
     */
    fun init(timeout: Long = -1): StartupProject {
        // Nothing runs unless autoInit is true; in that case the project is returned untouched.
        StartupLogger.info("SUProject start autoInit：$autoInit isNeedBlock: $needBlock isMainProcess：$isMainProcess")

        if (autoInit) {
            tracer.start()
            for (listener in projectListeners) {
                listener.onStart()
            }
            // Background tasks are submitted before the blocking ones run, so they can proceed in
            // parallel while this thread works through initTasks.
            for (task in asyncTasks) {
                // This is false only for a main-process-only task in another process. Such a task
                // is skipped, but still reported, so its children are released and the finish
                // count can still reach the total.
                if (if (task.isMainProcessOnly()) isMainProcess else true) {
                    executor.execute(TaskRunnable(this, task))
                } else {
                    notifyChildren(task)
                }
            }
            for (task in initTasks) {
                if (if (task.isMainProcessOnly()) isMainProcess else true) {
                    TaskRunnable(this, task).run()
                } else {
                    notifyChildren(task)
                }
            }

            // By default the latch wait happens on the pool, and init returns without blocking the
            // caller. Otherwise the caller blocks until the blocking tasks are done or the timeout
            // expires.
            if (!needBlock) {
                executor.execute(AwaitInitRunnable(this, timeout))
            } else {
                awaitTasks(timeout)
            }
        }
        StartupLogger.info("SUProject  end")
        return this
    }

    /**
     * Notify children task for completed
     *
     * @param task
     */
    fun notifyChildren(task: StartupTask) {
        StartupLogger.info("task<" + task.getName() + "> setNotifyChildren start " + task.getChildren())
        val tasks = task.getChildren()
        if (tasks != null) {
            // Child names with no matching task are ignored.
            for (childName in tasks) {
                val child = tasksByName[childName]
                child?.onParentFinished()
            }
        }
        // Only blocking tasks count down the latch, which is what awaitTasks waits on.
        if (task.isBlocking()) {
            initLatch.countDown()
            completedTaskCount.incrementAndGet()
        }

        for (listener in projectListeners) {
            listener.onTaskFinished(task.getName())
        }

        val finishedCount = finishedCounter.incrementAndGet()
        // With, say, 5 tasks in total, only the fifth call reaches 5 and triggers this. Earlier
        // calls only update counts and listeners.
        if (finishedCount == totalTaskCount) {
            tracer.finish()
            // Records are delivered on the main thread, init records first and then async records,
            // each with the process flag.
            MainThread.post(Runnable {
                callback?.onRecords(tracer.getInitRecords(), isMainProcess)
                callback?.onRecords(tracer.getAsyncRecords(), isMainProcess)
            })
            for (listener in projectListeners) {
                listener.onFinish()
            }
        }
        StartupLogger.info("task<" + task.getName() + "> setNotifyChildren end")
    }

    /**
     * 同步阻塞的任务，等待所有任务执行完成
     * @param timeout
     * @throws InterruptedException 线程被中断
     */
    fun awaitTasks(timeout: Long = -1) {
        StartupLogger.debug("SUProject tasks await")

        // A timeout of zero or less means wait with no limit. A positive value is in milliseconds.
        if (timeout > 0) {
            initLatch.await(timeout, TimeUnit.MILLISECONDS)
        } else {
            initLatch.await()
        }

        // This runs once await returns, whether the latch reached zero or the timeout expired
        // first.
        markInitFinished()
    }

    private fun markInitFinished() {
        // The StartupState check keeps the ACTION_INITIALIZE_FINISHED value from being posted
        // again once the state is marked initialized.
        if (!StartupState.isInitialized()) {
            StartupState.setInitialized(true)
            LiveDataHub.getInstance().getLiveData("ACTION_INITIALIZE_FINISHED", Boolean::class.java).postValue(true)
            StartupLogger.debug("SUProject tasks await finish")

        }
    }

    companion object
}
