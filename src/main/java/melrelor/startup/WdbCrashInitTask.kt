/*
 * Sets up crash handling through BeforeApplicationInitHelper.initWdbCrash with the application
 * from TaskRuntime; the task declares no dependencies or priority.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper as AppInitializer
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime

class WdbCrashInitTask : Task(taskName) {

    override fun run() {
        val context = TaskRuntime.getApplication()
        AppInitializer.getInstance(context).initWdbCrash(context)
    }

    companion object {
        @JvmField
        val taskName = "WdbCrash"
    }
}
