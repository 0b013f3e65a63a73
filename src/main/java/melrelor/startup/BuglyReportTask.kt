/*
 * Startup task, kept off the main thread, that initializes Bugly. It then routes config-center and
 * toast errors to Bugly through the two reporter callbacks.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper as AppInitializer
import com.jalnelix.androd.lib.toast.ToastAssistant
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.qualator.configcenter.ConfigCenter

class BuglyReportTask : Task(TASK_NAME) {

    init {
        setMainThread(false)
    }

    override fun run() {
        val application = TaskGraph.getApplication()
        AppInitializer.getInstance(application).initBugly(application)

        // The reporters are set after initBugly, so errors they forward reach a client that has
        // already been set up.
        ConfigCenter.getInstance().setReportCallBack(ConfigCenterErrorReporter())
        ToastAssistant.getInstance().setReportCallBack(ToastErrorReporter())
    }

    companion object {
        @JvmField
        val TASK_NAME = "bugly"
    }
}
