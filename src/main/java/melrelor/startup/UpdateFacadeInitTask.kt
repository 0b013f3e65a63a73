/*
 * Initialises WdUpdateFacade with the application once the Thor task has run; the application from
 * TaskRuntime is passed without a null check.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade

class UpdateFacadeInitTask : Task(taskName) {

    init {
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        WdUpdateFacade.initialize(TaskRuntime.getApplication())
    }

    companion object {
        @JvmField
        public val taskName = "UpdateFacade"
    }
}
