/*
 * Startup task that initializes EmergencyTipCore with the Application, lists four prerequisite
 * tasks including "app_login", and reports itself as not enabled.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipCore

@StartUpTask(taskName = "EmergencyTipCore")
class EmergencyTipTask @JvmOverloads constructor(
    val name: String,
    val application: Application? = null
) : BaseTask(name) {

    override fun onReady() {
        EmergencyTipCore.getInstance().init(application)
    }

    override fun getDependencyNames(): MutableList<String> {
        return mutableListOf("app_login", "ut", "appConfig", "addBuglyExtraInfo")
    }

    /**
     * Hard-coded to false, like DyncDeployTask, whatever the application or build.
     */
    override fun isEnabled(): Boolean {
        return false
    }
}
