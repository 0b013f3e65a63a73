/*
 * Startup task that starts the app guard through the before-init helper, using the graph's
 * application. The graph runs it only after the AppConfig task has finished.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper as AppInitializer
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph

class AppGuardTask : Task(TASK_NAME) {

    init {
        dependsOn(AppConfigTask.TASK_NAME);
    }

    override fun run() {
        val application = TaskGraph.getApplication()
        AppInitializer.getInstance(application).startAppGuard(application)
    }

    companion object {
        @JvmField
        val TASK_NAME = "AppGuard"
    }
}
