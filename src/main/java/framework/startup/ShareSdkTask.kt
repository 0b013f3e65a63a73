/*
 * Startup task that initializes sharing through ShareInitializer once "WdbCrash", "bugly",
 * "Tinker", "WDSafeMode" and "thor" have run.
 */
package framework.startup

import android.app.Application
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.wdb.share.ShareInitializer

@StartUpTask(taskName = "ShareSdk")
class ShareSdkTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {

    override fun onReady() {
        // The application may be null here, because it is passed on without a check.
        ShareInitializer.init(application)
    }

    override fun dependsOn(): List<String> =
        mutableListOf("WdbCrash", "bugly", "Tinker", "WDSafeMode", "thor")
}
