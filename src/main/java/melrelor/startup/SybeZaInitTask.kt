/*
 * Initialises SybeZa with the application and the extra maps from HWMarketChannelHelper, after the
 * UT and Thor tasks. In fast-app mode, five activities are registered as ignored before the
 * delegate's onAdded callback is fired with SybeZa itself.
 */
package melrelor.startup

import com.fenvolin.lib.gtpush.OfflineActivity
import com.fenvolin.qualator.buyer.activity.SplashActivity
import com.fenvolin.qualator.buyer.activity.WDInitActivity
import com.jalnelix.android.wdb.business.common.WdbNFCReaderActivity
import com.fenvolin.qualator.buyer.activity.WDRecoveryActivity
import com.fenvolin.qualator.buyer.util.HWMarketChannelHelper
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.android.lib.sybeza.SybeZa

class SybeZaInitTask : Task(taskName) {

    init {
        // Waits for UT and Thor before SybeZa starts.
        dependsOn(UtInitTask.taskName)
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        SybeZa.init(TaskRuntime.getApplication(),
                HWMarketChannelHelper.buildExtraMaps())
        // The ignore list is only filled in fast-app mode; in other builds no activity is added to
        // it here.
        if (ConfigMap.getDefault().isFastApp) {
            SybeZa.addIgnoreActivity(SplashActivity::class.java)
            SybeZa.addIgnoreActivity(WDInitActivity::class.java)
            SybeZa.addIgnoreActivity(WDRecoveryActivity::class.java)
            SybeZa.addIgnoreActivity(OfflineActivity::class.java)
            SybeZa.addIgnoreActivity(WdbNFCReaderActivity::class.java)
        }
        // onAdded is called last, so it runs after both init and any ignore registrations.
        SybeZa.delegate.onAdded(SybeZa)
    }

    companion object {
        @JvmField
        public val taskName = "SybeZa"
    }
}
