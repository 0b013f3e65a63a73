/*
 * Startup task with no dependencies that installs Tinker through BeforeApplicationInitHelper.
 * ShareSdkTask and ThorTask list "Tinker" among the tasks they wait for.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "Tinker")
class TinkerTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) :
    BaseTask(taskName) {


    override fun onReady() {
        BeforeApplicationInitHelper.getInstance(application).installTinker()
    }

    override fun dependsOn(): List<String> = ArrayList()

}
