/*
 * Startup task that runs after the task named by ThorInitTask.taskName and calls
 * DyncDeployUtil.checkTemp with the current Application; run skips the call when TaskGraphEnv has
 * no Application.
 */
package melrelor.startup

import android.app.Application
import com.android.jalnelix.lib.dync.DyncDeployUtil
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv

/**
 * 动态化更新任务
 */
class DyncDeployTask : Task(NAME) {

    init {
        addDependency(ThorInitTask.taskName)
    }

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        if (context != null) {
            checkTemp(context)
        }
    }

    /**
     * Public, so callers can invoke it directly and bypass the null check in run.
     */
    fun checkTemp(application: Application) {
        DyncDeployUtil.checkTemp(application)
    }

    companion object {

        @JvmField
        val NAME = "DyncDeploy"
    }
}
