/*
 * Startup task that initializes the dynamic URL router with the application once the AppConfig
 * task is done. It also implements Runnable, so an instance can be handed to plain executors.
 */
package melrelor.startup

import android.app.Application
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.dynamicurl.DynamicUrlRouter

class DynamicUrlRouterTask : Task(TASK_NAME), Runnable {
    companion object {
        @JvmField
        val TASK_NAME = "DynamicUrlRouter"
    }

    init {
        dependsOn(AppConfigTask.TASK_NAME)
    }

    override fun run() {
        val context: Application = TaskGraph.getApplication()
        DynamicUrlRouter.getInstance().init(context)
    }
}
