/*
 * Builds the startup task graph. It creates the startup tasks, makes each depend on the crash,
 * Bugly report and Tinker init tasks, adds them all, and sets PrivacyTask as the first task. The
 * Tinker init task is kept in a field so that dispatch can give it the application object and run
 * it directly. The other dispatch overloads only register graph or task listeners.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph

class FastAppTaskGraph : TaskGraph("FastAppTaskGraph") {

    /**
     * This is the same TinkerInitTask instance that is added to the graph, so dispatch(shadowApp)
     * configures and runs the graph's own node.
     */
    private val dispatcher: TinkerInitTask

    init {

        val allTask = ArrayList<Task>()
        allTask.add(AppConfigTask())
        allTask.add(AppGuardTask())
        allTask.add(AppLoginTask())
        allTask.add(DynamicUrlRouterTask())
        allTask.add(DyncDeployTask())
        allTask.add(EmergencyTipTask())
        allTask.add(EmoticonManagerTask())
        allTask.add(FlutterTask())
        allTask.add(HbWtTask())
        allTask.add(HttpAndDnsTask())
        allTask.add(ImageCompressTask())
        allTask.add(ImageCoreTask())
        allTask.add(MediaCreateSdkTask())
        allTask.add(VDPlayerInitTask())
        allTask.add(InitTaskFour())
        allTask.add(InitTaskThree())
        allTask.add(PushInitTask())
        allTask.add(SplashStatusTask())
        allTask.add(RouteRegisterTask())
        allTask.add(SentryTask())
        allTask.add(SplashTask())
        allTask.add(ThorInitTask())
        allTask.add(UtInitTask())
        allTask.add(SybeZaInitTask())
        allTask.add(VDynamicInitTask())
        allTask.add(WdRefreshInitTask())
        allTask.add(TalkInitTask())
        allTask.add(WebViewInitTask())
        allTask.add(SafeModeTask())
        allTask.add(HWMarketChannelTask())
        allTask.add(NavMainTask())
        allTask.add(WdTransactionInitTask())
        allTask.add(UpdateFacadeInitTask())
        allTask.add(ShareSdkTask())
        allTask.add(BuglyExtraInfoTask())
        val crashTask = WdbCrashInitTask()
        val buglyTask = BuglyReportTask()
        dispatcher = TinkerInitTask()
        // This runs before the three base tasks are added, so they get no dependencies on each
        // other.
        for (task in allTask) {
            task.addDependencies(crashTask.getName(), buglyTask.getName(), dispatcher.getName())
        }
        allTask.add(crashTask)
        allTask.add(buglyTask)
        allTask.add(dispatcher)

        for (task in allTask) {
            addTask(task)
        }

        // PrivacyTask is not in allTask, so it gets no base-task dependencies here and is only set
        // as the first task.
        val privacyTask = PrivacyTask()
        setFirstTask(privacyTask)
    }

    fun dispatch(shadowApp: Any?) {
        dispatcher.setApplicationLike(shadowApp)
        dispatcher.run()
    }

    fun dispatch(listener: TaskGraph.GraphListener) {
        addGraphListener(listener)
    }

    fun dispatch(listener: Task.TaskListener) {
        addTaskListener(listener)
    }

}
