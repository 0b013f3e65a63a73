/*
 * Startup task that starts the app guard through the before-init helper, scheduled after the
 * "app_login" and "ut" tasks, with application supplied only by its two-argument constructor.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper

@StartUpTask(taskName = "AppGuard")
class AppGuardTask(val taskName: String, val application: Application?) : BaseTask(taskName) {
    override fun onReady() {
        BeforeApplicationInitHelper.getInstance(application).startAppGuard(application)
    }

    override fun getDependencyNames(): MutableList<String> = mutableListOf("app_login", "ut")
}
