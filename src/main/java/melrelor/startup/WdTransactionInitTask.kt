/*
 * Initialises WdTransaction with the application and the name wdb once the Thor task has run; the
 * application is passed without a null check.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.transaction.WdTransaction

class WdTransactionInitTask : Task(taskName) {

    init {
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        WdTransaction.getInstance().initialize(TaskRuntime.getApplication(), "wdb")
    }

    companion object {
        @JvmField
        val taskName = "WdTransaction"
    }
}
