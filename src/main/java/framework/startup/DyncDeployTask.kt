/*
 * Startup task that would run DyncDeployUtil.checkTemp with the Application after
 * "addBuglyExtraInfo", but it reports itself as not enabled.
 */
package framework.startup

import android.app.Application
import com.android.jalnelix.lib.dync.DyncDeployUtil
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "DyncDeploy")
class DyncDeployTask @JvmOverloads constructor(
    val name: String,
    val application: Application? = null
) : BaseTask(name) {

    override fun onReady() {
        application?.let { checkTempDeploy(it) }
    }

    fun checkTempDeploy(application: Application) {
        DyncDeployUtil.checkTemp(application)
    }

    override fun getDependencyNames(): MutableList<String> {
        return mutableListOf("addBuglyExtraInfo")
    }

    /**
     * Returns false unconditionally, so whether onReady ever runs depends on how the startup
     * framework treats disabled tasks.
     */
    override fun isEnabled(): Boolean {
        return false
    }
}
