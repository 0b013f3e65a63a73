package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import framework.startup.SafeModeStartupTask

/**
 * Registers safe mode (its repair actions and the main page) for the application.
 */
class SafeModeTask : Task(taskName) {

    override fun run() {
        SafeModeStartupTask(getName(), TaskGraph.getApplication()).onReady()
    }

    companion object {
        @JvmField
        val taskName = "WDSafeMode"
    }
}
