/*
 * Startup task that initializes the DynamicUrlRouter singleton, listing "appConfig" as its
 * prerequisite.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.dur.DynamicUrlRouter

@StartUpTask(taskName = "DynamicUrlRouter")
class DynamicUrlRouterTask @JvmOverloads constructor(
    name: String,
    val application: Application? = null
) : BaseTask(name) {

    override fun onReady() {
        // The application is passed even when it is null, so DynamicUrlRouter's init decides how
        // null is handled.
        DynamicUrlRouter.getInstance().init(application)
    }

    override fun getDependencyNames(): MutableList<String> {
        return mutableListOf("appConfig")
    }
}
