/*
 * Once "app_login" and "ut" have run, commits HW market info through HWMarketChannelHelper,
 * passing the application even when it is null.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.util.HWMarketChannelHelper
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "HWMarketChannel")
class HWMarketChannelTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        // Any exception is printed and kept inside onReady instead of being thrown out of it.
        try {
            HWMarketChannelHelper.commitHWMarketInfo(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getDependencyNames(): MutableList<String>  = mutableListOf("app_login", "ut")
}
