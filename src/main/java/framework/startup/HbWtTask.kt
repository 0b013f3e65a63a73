/*
 * Once "thor" and "ut" have run, registers HbWtUtil's lifecycle hook on the application, which may
 * be null, and then calls its report. Registration always comes first.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.util.HbWtUtil
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "HbWt")
class HbWtTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        HbWtUtil.registerLifeCycle(application)
        HbWtUtil.report()
    }

    override fun getDependencyNames(): MutableList<String>   = mutableListOf("thor", "ut")
}
