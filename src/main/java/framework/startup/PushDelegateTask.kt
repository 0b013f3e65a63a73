/*
 * Startup task "PushDelegate" that passes the application to PushDelegate.init and declares
 * dependencies on "thor", "appConfig", "ut" and "app_login".
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.push.PushDelegate
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "PushDelegate")
class PushDelegateTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {
    override fun onReady() {

        // Unlike the other tasks, this one passes application through even when it is null.
        PushDelegate.init(application)
    }

    override fun getDependencyNames(): List<String> = mutableListOf("thor", "appConfig", "ut", "app_login")
}
