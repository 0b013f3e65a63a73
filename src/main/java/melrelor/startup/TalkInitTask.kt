/*
 * Initialises the talk module with the application once the app config and UT tasks are done; if
 * TaskRuntime has no application, the call is skipped.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.android.wdb.talk.TalkInitializer

class TalkInitTask : Task(taskName) {

    init {
        dependsOn(AppConfigTask.TASK_NAME)
        dependsOn(UtInitTask.taskName)
    }

    override fun run() {
        TaskRuntime.getApplication()?.also {
            TalkInitializer.init(it)
        }
    }

    companion object {
        @JvmField
        public val taskName = "talk"
    }
}
