/*
 * After the thor, appConfig, ut and app_login tasks, initializes routing and installs
 * LoginUrlRewriter as a Nav preprocessor.
 */
package framework.startup

import android.app.Application

import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.wdb.route.RouteUtils

@StartUpTask(taskName = "RegisterPreprocessor")
class RegisterPreprocessorTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) : BaseTask(taskName) {
    
    override fun onReady() {
        registerPreprocessor()
    }

    fun registerPreprocessor() {
        RouteUtils.init()
        // The rewriter is a singleton object, so no per-task instance is created.
        Nav.registerPreprocessor(LoginUrlRewriter)
    }

    override fun getDependencyNames(): MutableList<String> {
        return ArrayList<String>().apply {
            add("thor")
            add("appConfig")
            add("ut")
            add("app_login")
        }
    }
}
