/*
 * Startup task that runs after the app-config task with priority 92. It calls
 * AppInitializer.initStatistics and may then allow cleartext HTTP for the whole process. It reads
 * the Boolean "forceAllowHttp" from ConfigCenter, treats a missing value as true in debug builds,
 * and only when the result is true calls NetworkSecurityPolicy.setCleartextTrafficPermitted(true)
 * by reflection.
 */
package melrelor.startup

import android.app.Application
import android.os.Build
import android.security.NetworkSecurityPolicy
import com.fenvolin.qualator.buyer.AppInitializer
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv
import com.qualator.configcenter.ConfigCenter

/**
 * 网络模块初始化，包括http以及dns模块
 */
class HttpAndDnsTask : Task(NAME) {

    init {
        addDependency(AppConfigTask.TASK_NAME)
        setPriority(92)
    }

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        if (context != null) {
            AppInitializer.initStatistics()
            applyCleartextPolicy(context)
        }
    }

    // 配置动态控制是否允许明文请求
    private fun applyCleartextPolicy(context: Application) {
        // The step is skipped below API 23, because NetworkSecurityPolicy only exists from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        var forceAllowHttp: Boolean? = ConfigCenter.getInstance().getConfigSync(context, "forceAllowHttp", Boolean::class.java)
        // debug 默认允许
        if (BPluginDebugUtil.isDebug() && forceAllowHttp == null) {
            forceAllowHttp = true
        }
        // do nothing if null or false
        if (forceAllowHttp == null || !forceAllowHttp) {
            return
        }
        // forceAllowHttp == true, apply policy
        val policy = NetworkSecurityPolicy.getInstance()
        // If the method is missing or access fails, the error is printed and ignored, and the
        // default policy stays in place.
        try {
            val setCleartextTrafficPermittedMethod = policy.javaClass
                .getDeclaredMethod("setCleartextTrafficPermitted", Boolean::class.javaPrimitiveType)
            setCleartextTrafficPermittedMethod.isAccessible = true
            setCleartextTrafficPermittedMethod.invoke(policy, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        @JvmField
        val NAME = "HttpAndDNS"
    }

}
