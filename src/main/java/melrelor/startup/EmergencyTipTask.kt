/*
 * Startup task that runs after the app-config and ThorInit tasks and initializes the
 * EmergencyTipCore singleton with the Application.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipCore

/**
 * 应急提示模块初始化
 */
class EmergencyTipTask : Task(NAME) {

    init {
        addDependency(AppConfigTask.TASK_NAME)
        addDependency(ThorInitTask.taskName)
    }

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        // No null check here: init receives whatever getApplication returns, null included.
        EmergencyTipCore.getInstance().init(context)
    }

    companion object {

        @JvmField
        val NAME = "EmergencyTipCore"
    }

}
