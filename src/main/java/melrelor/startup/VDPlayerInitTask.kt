/*
 * Initialises the VD player with a null argument once the app config and Thor tasks are done; it
 * does not read the application from TaskRuntime.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.vdplayer.VDPlayerInitializer

class VDPlayerInitTask : Task(taskName) {

    init {
        dependsOn(AppConfigTask.TASK_NAME)

        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        VDPlayerInitializer.init(null)
    }

    companion object {
        @JvmField
        public val taskName = "VDPlayer"
    }
}
