/*
 * Collects startup configuration and tasks, then turns them into an SUProject. The setters each
 * return the builder so calls can be chained, and addTasks or addTaskNames append provider-created
 * tasks to sortedTasks. build() must come last. It links dependencies, splits tasks into
 * main-thread and background lists, counts enabled tasks and sizes countDownLatch from that count.
 * SUProject then reads these fields directly. application and countDownLatch are lateinit and only
 * assigned in build, so reading them earlier throws.
 */
package com.jalnelix.android.lib.startup.api.project

import android.app.Activity
import android.app.Application
import com.jalnelix.android.lib.startup.api.task.ChainedTaskProvider
import com.jalnelix.android.lib.startup.api.task.TaskProvider
import com.jalnelix.android.lib.startup.api.util.StartUpLogger
import com.jalnelix.android.lib.startup.api.util.TaskSorter
import com.jalnelix.android.lib.startup.api.util.TaskTimeListener
import com.jalnelix.android.lib.startup.common.task.BaseTask
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * 建造者模式
 */
@Suppress("UNCHECKED_CAST")
class ProjectBuilder {

    constructor()

    /**
     * Assigned only by build, from its argument.
     */
    lateinit var application: Application

    /**
     * 阻塞任务计数器
     */
    lateinit var countDownLatch: CountDownLatch

    /**
     * 目标activity
     */
    @JvmField
    var targetActivity: Class<out Activity>? = null

    /**
     * 阻塞初始化回调
     */
    @JvmField
    var blockInitCallBack: BlockInitCallBack? = null

    /**
     * 配置是否自动初始化，默认为true
     */
    @JvmField
    var autoInit: Boolean = true

    /**
     * 配置是否为主进程
     */
    @JvmField
    var isMainProcess: Boolean = true

    /**
     * 配置线程池
     */
    var executor: ThreadPoolExecutor? = null
        /**
         * Public read, but written only through setExecutor so the call can be chained; SUProject
         * falls back to a default pool when this stays null.
         */
        private set

    /**
     * 初始化时间监听器
     */
    var initCallback: TaskTimeListener? = null
        /**
         * Written only through setInitCallback; SUProject posts the total and per-task times to it
         * after the last task is notified.
         */
        private set

    /**
     * task工厂
     */
    private var taskFactory: ChainedTaskProvider? = null

    /**
     * 最终运行的任务列表
     */
    val sortedTasks: MutableList<BaseTask> = ArrayList()

    /**
     * 放在主线程里面运行的任务
     */
    val mainTasks: MutableList<BaseTask> = ArrayList()

    /**
     * 运行在子线程的task
     */
    val threadTasks: MutableList<BaseTask> = ArrayList()

    /**
     * Handed to TaskSorter.linkDependencies in build; SUProject looks tasks up here by child name
     * to count them down.
     */
    val taskMap:MutableMap<String,BaseTask> = HashMap()

    /**
     * 需要阻塞的任务个数
     */
    val blockingCount = AtomicInteger()

    /**
     * Filled once on first use by getTaskNames; namesLoaded guards against appending the list
     * twice.
     */
    private val taskNames: MutableList<String> = ArrayList()
    private var namesLoaded = false

    /**
     * 配置线程池
     */
    fun setExecutor(executor: ThreadPoolExecutor?): ProjectBuilder {
        this.executor = executor
        return this
    }

    /**
     * 配置start-up 初始化完成后的回调的报告
     */
    fun setInitCallback(initCallback: TaskTimeListener?): ProjectBuilder {
        this.initCallback = initCallback
        return this
    }

    /**
     * 阻塞任务初始化回调
     */
    fun setBlockInitCallBack(blockInitCallBack: BlockInitCallBack): ProjectBuilder {
        this.blockInitCallBack = blockInitCallBack
        return this
    }

    /**
     * 配置activity 容器
     */
    fun setTargetActivity(targetActivity: Class<out Activity>): ProjectBuilder {
        this.targetActivity = targetActivity
        return this
    }

    /**
     * 配置是否自动初始化
     */
    fun setAutoInit(autoInit: Boolean): ProjectBuilder {
        this.autoInit = autoInit
        return this
    }

    /**
     * 配置是否为主进程
     */
    fun setMainProcess(processName: Boolean): ProjectBuilder {
        // The parameter is a Boolean despite its name; it is stored as isMainProcess, which
        // SUProject uses to decide whether async tasks run.
        isMainProcess = processName
        return this
    }

    /**
     * 通过工厂增加内置任务名列表中的task
     */
    fun addTasks(iStartUpTaskCreator: TaskProvider): ProjectBuilder {
        // Each call replaces the previous provider, and tasks are appended rather than replacing
        // earlier ones. Calling this twice therefore adds every built-in task a second time.
        taskFactory = ChainedTaskProvider(iStartUpTaskCreator)

        for (taskName in getTaskNames()) {
            // Names the provider cannot resolve give null and are skipped silently, so sortedTasks
            // may hold fewer entries than the name list.
            val task = taskFactory?.findTask(taskName)
            if (task != null) {
                sortedTasks.add(task)
            }
        }
        return this
    }

    /**
     * 通过工厂增加module中创建的task
     * @param taskNameList task名字列表
     */
    fun addTaskNames(iStartUpTaskCreator: TaskProvider, taskNameList: List<String>): ProjectBuilder {
        // Same lookup as addTasks but over the caller's names; it also replaces any provider set
        // earlier.
        taskFactory = ChainedTaskProvider(iStartUpTaskCreator)
        for (taskName in taskNameList) {
            val task = taskFactory?.findTask(taskName)
            if (task != null) {
                sortedTasks.add(task)
            }
        }
        return this
    }

    /**
     *
     * 将task任务进行拓扑排序
     * 构建project
     */
    fun build(application: Application): SUProject {
        this.application = application
        // This runs before the split below, so mainTasks and threadTasks keep whatever order
        // sortedTasks has after linking.
        TaskSorter.linkDependencies(sortedTasks, taskMap) // 将排队的任务队列 拓扑排序


        StartUpLogger.debug("start: sortResult is $sortedTasks")

        for (task: BaseTask in sortedTasks) {
            // The latch counts enabled tasks regardless of thread. For example, three tasks with
            // two enabled and one blocking give a latch of 2, one main task and two thread tasks.
            if (task.isEnabled) {
                blockingCount.incrementAndGet()
            }
            // A blocking task goes to mainTasks, which SUProject runs inline on the calling
            // thread; every other task goes to the executor.
            if (task.isBlocking()) {
                mainTasks.add(task)
            } else {
                threadTasks.add(task)
            }
        }
        StartUpLogger.debug("start: threadList: $threadTasks  \n mainList:$mainTasks ")

        // Sized once here. Calling build again appends to the lists and blockingCount a second
        // time.
        countDownLatch = CountDownLatch(blockingCount.get())
        return SUProject(this)
    }

    /**
     * Lazy and not synchronized; it returns the same backing list on every call.
     */
    private fun getTaskNames(): List<String> {
        if (!namesLoaded) {
            loadTaskNames()
            namesLoaded = true
        }
        return taskNames
    }

    /**
     * Fixed built-in names; addTasks looks them up in exactly this order.
     */
    private fun loadTaskNames() {
        taskNames.add("bugly")
        taskNames.add("Tinker")
        taskNames.add("WdbCrash")
        taskNames.add("WDSafeMode")
        taskNames.add("thor")
        taskNames.add("UpdateFacade")
        taskNames.add("WdTransaction")
        taskNames.add("ShareSdk")
        taskNames.add("appConfig")
        taskNames.add("WDNavMain")
        taskNames.add("app_login")
        taskNames.add("ImageCore")
        taskNames.add("ut")
        taskNames.add("DynamicUrlRouter")
        taskNames.add("HttpAndDNS")
        taskNames.add("im")
        taskNames.add("RegisterPreprocessor")
        taskNames.add("TaskMergeThree")
        taskNames.add("HbWt")
        taskNames.add("WebView")
        taskNames.add("EmoticonManager")
        taskNames.add("WdRefresh")
        taskNames.add("VDPlayer")
        taskNames.add("ImageCompress")
        taskNames.add("Flutter")
        taskNames.add("WdbCrashUpload")
        taskNames.add("talk")
        taskNames.add("HWMarketChannel")
        taskNames.add("QIYu")
        taskNames.add("PushDelegate")
        taskNames.add("SybeZa")
        taskNames.add("VDynamic")
        taskNames.add("MediaCreateSDK")
        taskNames.add("TaskMergeFour")
        taskNames.add("addBuglyExtraInfo")
        taskNames.add("SentryConfig")
        taskNames.add("SyncConfig")
        taskNames.add("DyncDeploy")
        taskNames.add("EmergencyTipCore")
        taskNames.add("SyncTrickData")
        taskNames.add("registerAppStatus")
        taskNames.add("SplashConfig")
    }

    companion object

}
