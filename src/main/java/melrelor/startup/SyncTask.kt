/*
 * Startup task that runs after the UT and Thor tasks. It reports the push token for users who are
 * not logged in, sends the one-time device report and syncs the search cache.
 */
package melrelor.startup

import android.app.Application
import com.fenvolin.Globals
import com.fenvolin.lib.push.KDPushManager
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.wdb.search.util.SearchCacheManager
import melrelor.tracking.DeviceInfoReporter

class SyncTask : Task(TASK_NAME) {

    init {
        dependsOn(UtInitTask.taskName)
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        val application = TaskGraph.getApplication() as Application?
        application ?: return
        syncUserData(application)
    }

    fun syncUserData(application: Application){
        // The token is reported only when no user is logged in, using Globals' application rather
        // than the parameter.
        if (!AuthorityManager.isLogin(application)) {
            KDPushManager.getInstance(Globals.getApplication()).reportToken()
        }
        DeviceInfoReporter.reportOnce(application)
        try {
            SearchCacheManager.getInstance().syncData()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

    }

    companion object {
        const val TASK_NAME = "SyncConfig"
    }
}
