/*
 * Once "thor", "appConfig", "ut" and "app_login" have run, passes the application to
 * CreativeConfigLoader.init. The application is passed without a null check, unlike tasks that
 * guard with let.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import framework.media.CreativeConfigLoader

@StartUpTask(taskName = "MediaCreateSDK")
class MediaCreateSdkTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        CreativeConfigLoader.init(application)
    }

    override fun getDependencyNames(): MutableList<String>   = mutableListOf("thor", "appConfig", "ut", "app_login")
}
