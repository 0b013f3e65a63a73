/*
 * Startup task with no declared dependencies that calls HWMarketChannelHelper.commitHWMarketInfo
 * with the Application; any exception is printed and swallowed, so run returns normally.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.util.HWMarketChannelHelper
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv

class HWMarketChannelTask : Task(NAME) {

    override fun run() {
        try {
            HWMarketChannelHelper.commitHWMarketInfo(TaskGraphEnv.getApplication())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        @JvmField
        val NAME = "HWMarketChannel"
    }
}
