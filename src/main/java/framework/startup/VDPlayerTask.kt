/*
 * Startup task that calls VDPlayerInitializer.init with null, ignoring its own application, after
 * "thor", "appConfig", "ut" and "app_login" have run.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.vdplayer.VDPlayerInitializer

@StartUpTask(taskName = "VDPlayer")
class VDPlayerTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {

    override fun onReady() {
        VDPlayerInitializer.init(null)
    }

    override fun dependsOn(): List<String> = mutableListOf("thor", "appConfig", "ut", "app_login")
}
