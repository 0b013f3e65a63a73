/*
 * Startup task for Sentry that runs after the app config, UT and Thor tasks. It pre-initialises
 * Sentry, then requests the "SentryConfig" value, and SentryConfigListener finishes initialisation
 * once that value arrives.
 */
package melrelor.startup

import android.app.Application
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.dalririo.android.lib.sentry.Sentry
import com.qualator.configcenter.ConfigCenter

class SentryTask : Task("SentryConfig") {
    /**
     * The three dependencies make the task graph run this task only after those tasks.
     */
    init {
        dependsOn(AppConfigTask.TASK_NAME)
        dependsOn(UtInitTask.taskName)
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        val application = TaskGraph.getApplication() as Application?
        application ?: return
        initSentry(application)
    }

    fun initSentry(application:Application){

        // preInit runs before the config request, while Sentry.init itself waits for the listener
        // callback.
        Sentry.preInit()
        ConfigCenter.getInstance().getConfig(application, "SentryConfig", String::class.java, SentryConfigListener(application), !ConfigMap.getDefault().isFastApp)

    }

    companion object {
        const val TASK_NAME = "SentryConfig"
    }
}
