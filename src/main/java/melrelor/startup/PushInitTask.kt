package melrelor.startup

import com.fenvolin.qualator.buyer.push.RemotePushSettings
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph

/**
 * 其他类型的的推送初始化
 */
class PushInitTask : Task(TASK_NAME) {
    companion object {
        const val TASK_NAME = "PushDelegate"
    }

    /**
     * This starts push only after the Thor, app-config and ut tasks are done.
     */
    init {
        addDependency(ThorInitTask.taskName)
        addDependency(AppConfigTask.TASK_NAME)
        addDependency(UtInitTask.taskName)
        setPriority(94)
    }

    override fun run() {
        RemotePushSettings.start(TaskGraph.getApplication())
    }
}
