/*
 * Startup task that, given an application, reports the push token for users who are not logged in,
 * reports device info on every run, and then syncs the search cache. It depends on
 * "addBuglyExtraInfo", and its enable() returns false.
 */
package framework.startup

import android.app.Application
import com.fenvolin.Globals
import com.fenvolin.lib.push.KDPushManager
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.wdb.search.util.SearchCacheManager
import framework.analytics.DeviceInfoCollector

@StartUpTask(taskName = "SyncConfig")
class SyncConfigTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {

    override fun onReady() {
        application?.let { syncAppData(it) }
    }

    fun syncAppData(application: Application) {
        if (!AuthorityManager.isLogin(application))
            // The push manager is obtained from Globals.getApplication() rather than from the
            // parameter.
            KDPushManager.getInstance(Globals.getApplication()).reportToken()

        DeviceInfoCollector.reportDeviceInfo(application)

        // Only ClassNotFoundException is caught here, so any other exception from syncData
        // propagates out of onReady.
        try {
            SearchCacheManager.getInstance().syncData()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun dependsOn(): List<String> = mutableListOf("addBuglyExtraInfo")

    override fun enable(): Boolean = false
}
