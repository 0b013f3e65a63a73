/*
 * Startup task that prepares the Sentry singleton and then asks the config center for the
 * "SentryConfig" string, so Sentry's init runs inside SentryConfigListener once that value
 * arrives. It runs after "addBuglyExtraInfo", and its enable() returns false.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.dalririo.android.lib.sentry.Sentry
import com.qualator.configcenter.ConfigCenter

/**
 * 加载Sentry配置并初始化Sentry
 */
@StartUpTask(taskName = "SentryConfig")
class SentryConfigTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {

    override fun onReady() {
        // Without an application nothing is prepared or requested.
        application?.let { startSentry(it) }
    }

    fun startSentry(application: Application) {
        // prepare() is called before the config request, so it always precedes the listener's init
        // call.
        Sentry.instance.prepare()
        ConfigCenter.getInstance().getConfig(
            application,
            "SentryConfig",
            String::class.java,
            SentryConfigListener(application),
            !ConfigMap.getDefault().isFastApp
        )
    }

    override fun dependsOn(): List<String> = mutableListOf("addBuglyExtraInfo")

    override fun enable(): Boolean = false
}
