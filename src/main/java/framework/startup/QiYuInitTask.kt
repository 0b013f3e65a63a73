/*
 * Startup task that initializes the QiYu SDK through QiYuManager when an application is present,
 * with dependencies on "app_login" and "ut".
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.qiyu.QiYuManager
import com.tencent.bugly.crashreport.CrashReport
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "QIYu")
class QiYuInitTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {
    override fun onReady() {
        application?.apply {
            try {
                QiYuManager.initQiYuSdk(this)
            } catch (e: Exception) {
                // An init exception is printed and then reported to the crash reporter, so the app
                // keeps starting without this SDK.
                e.printStackTrace()
                try {
                    // The report call has its own catch, so a failure while reporting does not
                    // propagate out of onReady.
                    CrashReport.postCatchedException(e)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
    override fun getDependencyNames(): List<String>  = mutableListOf("app_login", "ut")
}
