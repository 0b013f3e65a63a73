/*
 * Startup task that runs after the crash, patch, safe-mode and Bugly tasks. It sets the
 * environment and HTTP DNS, initializes Thor, and then attaches a ThorCrashReporter. Debug builds
 * may route Thor initialization through a debug-only class loaded by reflection.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.AppBootstrap
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "thor")
class ThorTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {


    override fun onReady() {
        // With a null application none of the three steps run.
        application?.let {
            AppBootstrap.initEnv2(it, "OnLine")
            AppBootstrap.initHttpDNS(it)
            initCrashReporter(it)
        }
    }

    override fun dependsOn(): List<String> =
        mutableListOf("WdbCrash", "bugly", "Tinker", "WDSafeMode")

    private fun initCrashReporter(application: Application) {
        // Thor is initialized first so that ThorManager can supply its adapteeManager. When
        // adapteeManager is null, no reporter is set.
        initThor(application)
        ThorManager.getInstance().adapteeManager?.setCrashReporter(
            ThorCrashReporter(
                application
            )
        )
    }

    private fun initThor(application: Application) {
        if (!BPluginDebugUtil.isDebug()) {
            // The permission cache key and the "denied"/"granted" values match those that UtTask
            // passes to its UT configuration.
            AppBootstrap.initThor(
                application,
                "read_phone_state_cache",
                "denied",
                "granted"
            )
            return
        }
        try {
            // Debug builds prefer the static initThor(Application) of this class. If the class or
            // method is missing, or the call throws, the catch falls back to the same
            // AppBootstrap.initThor call that release builds use.
            val claxx = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
            if (claxx != null) {
                val m = claxx.getMethod("initThor", Application::class.java)
                m.isAccessible = true
                m.invoke(null, application)
            } else {
                AppBootstrap.initThor(
                    application,
                    "read_phone_state_cache",
                    "denied",
                    "granted"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppBootstrap.initThor(
                application,
                "read_phone_state_cache",
                "denied",
                "granted"
            )
        }
    }
}
