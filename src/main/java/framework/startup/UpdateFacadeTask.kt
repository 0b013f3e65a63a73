/*
 * Startup task that initializes WdUpdateFacade with the possibly null application once the "thor"
 * task has run.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade

@StartUpTask(taskName = "UpdateFacade")
class UpdateFacadeTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {
    override fun onReady() {
        WdUpdateFacade.initialize(application)
    }

    override fun dependsOn(): List<String> = mutableListOf("thor")
}
