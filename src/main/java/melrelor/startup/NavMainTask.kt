package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import framework.startup.NavMainStartupTask

/**
 * Registers the main tabs as the page routes fall back to; it follows safe mode and Thor.
 */
class NavMainTask : Task(taskName) {

    init {
        dependsOn(SafeModeTask.taskName)
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        NavMainStartupTask(getName(), TaskGraph.getApplication()).onReady()
    }

    companion object {
        @JvmField
        val taskName = "WDNavMain"
    }
}
