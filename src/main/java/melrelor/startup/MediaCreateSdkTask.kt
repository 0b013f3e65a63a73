/*
 * Startup task that runs after the app-config task and calls MediaConfigurator.init with the
 * Application, passing it on without a null check.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv
import framework.mediacreate.MediaConfigurator

/**
 * MediaCreate
 */
class MediaCreateSdkTask : Task(NAME) {

    init {
        addDependency(AppConfigTask.TASK_NAME)
    }

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        MediaConfigurator.init(context)
    }

    companion object {

        @JvmField
        val NAME = "MediaCreateSDK"
    }

}
