/*
 * Once "thor" and "appConfig" have run, configures HTTP DNS through AppBootstrap and may allow
 * cleartext HTTP for the whole process. Nothing runs when the application is null.
 */
package framework.startup

import android.app.Application
import android.os.Build
import android.security.NetworkSecurityPolicy
import com.fenvolin.qualator.buyer.AppBootstrap
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.qualator.configcenter.ConfigCenter
import java.lang.reflect.Method

@StartUpTask(taskName = "HttpAndDNS")
class HttpAndDnsTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        application?.let {
            AppBootstrap.configHttpDNS()
            enableCleartextTraffic(it)
        }
    }

    override fun getDependencyNames(): MutableList<String>   = mutableListOf("thor", "appConfig")

    private fun enableCleartextTraffic(application: Application) {
        // NetworkSecurityPolicy exists only from API 23 (M), so older devices return before using
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        var forceAllowClearTraffic: Boolean? = ConfigCenter.getInstance().getConfigSync(application, "forceAllowHttp", Boolean::class.java)
        // Only a missing "forceAllowHttp" value defaults to true in debug builds. An explicit
        // false from the config center still leaves cleartext off.
        if (BPluginDebugUtil.isDebug() && forceAllowClearTraffic == null) {
            forceAllowClearTraffic = true
        }
        if (forceAllowClearTraffic != null && forceAllowClearTraffic) {
            //6.0及以上通过反射允许明文http
            val instance = NetworkSecurityPolicy.getInstance()
            val cleartextPolicyMethod: Method
            try {
                // Boolean::class.javaPrimitiveType selects the method whose parameter is the
                // primitive boolean, not java.lang.Boolean. A lookup or invoke failure is printed,
                // and cleartext stays unchanged.
                cleartextPolicyMethod = instance.javaClass.getDeclaredMethod("setCleartextTrafficPermitted", Boolean::class.javaPrimitiveType)
                cleartextPolicyMethod.isAccessible = true
                cleartextPolicyMethod.invoke(instance, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
