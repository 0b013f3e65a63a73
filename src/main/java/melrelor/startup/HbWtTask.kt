/*
 * Startup task that runs after the ThorInit and UT init tasks and calls HbWtUtil.registerLifeCycle
 * with the Application, then HbWtUtil.report.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.util.HbWtUtil
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv

class HbWtTask : Task(NAME), Runnable {

    init {
        addDependency(ThorInitTask.taskName)
        addDependency(UtInitTask.taskName)
    }


    override fun run() {
        HbWtUtil.registerLifeCycle(TaskGraphEnv.getApplication())
        HbWtUtil.report()
    }

    companion object {

        private val NAME = "HbWt"

        /**
         * Read-only accessor for the private NAME.
         */
        val tag: String
            get() = NAME
    }

}
