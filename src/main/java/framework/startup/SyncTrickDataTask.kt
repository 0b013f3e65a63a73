/*
 * Startup task that notifies SybeZa's delegate and then calls a static payment-module method by
 * reflection. The call is throttled, so repeated calls within ten seconds do nothing. It depends
 * on "app_login", "ut" and "addBuglyExtraInfo".
 */
package framework.startup

import android.app.Application
import android.util.Log
import com.fenvolin.Globals
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.sybeza.SybeZa

@StartUpTask(taskName = "SyncTrickData")
class SyncTrickDataTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) : BaseTask(taskName) {

    /**
     * This starts at 0, so the first call always passes the throttle.
     */
    private var lastSyncTime: Long = 0

    override fun onReady() {
        SybeZa.delegate.onAdded(SybeZa)
        syncTrickData()
    }

    fun syncTrickData() {
        val t: Long = System.currentTimeMillis();
        //10秒内只允许刷一次
        if (t - lastSyncTime < 10 * 1000) {
            return;
        }
        // This is set before the reflective call, so a failed attempt still blocks retries for ten
        // seconds. For example, calls at 1,000,000 ms and 1,005,000 ms run once, and a call at
        // 1,012,000 ms runs again.
        lastSyncTime = t;

        try {
            val clazz = Class.forName("com.jalnelix.android.wdb.payment.Payment4Jalnelix")
            val method = clazz.getMethod(
                "syncWeexPageConfig",
                Application::class.java,
                String::class.java
            )
            method.isAccessible = true
            // The null receiver requires syncWeexPageConfig to be static. Any lookup or invocation
            // failure is logged as a warning and not rethrown.
            method.invoke(null, Globals.getApplication(), "YOUR_WECHAT_APP_ID")
        } catch (e: Exception) {
            Log.w("syncWeexPageConfig", e.message, e)
        }
    }

    override fun dependsOn(): List<String> = mutableListOf("app_login", "ut", "addBuglyExtraInfo")

    override fun enable(): Boolean = false
}
