/*
 * Startup task whose run only reads the application from the task graph and does nothing with it.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph

class AutoPermissionTask : Task(TASK_NAME) {
    override fun run() {
        TaskGraph.getApplication()
    }

    companion object {
        @JvmField
        val TASK_NAME = "AutoPermission"
    }
}
