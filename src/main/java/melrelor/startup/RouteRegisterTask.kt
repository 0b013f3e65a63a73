/*
 * Startup task that runs after the app-config task, initialises RouteUtils, and registers a Nav
 * preprocessor that swaps the host of two login-page URL prefixes before navigation.
 */
package melrelor.startup

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.wdb.route.RouteUtils

internal class RouteRegisterTask : Task("RegisterPreprocessor") {
    init {
        dependsOn(AppConfigTask.TASK_NAME)
    }

    override fun run() {
        registerRoutePreprocessor()
    }

    fun registerRoutePreprocessor() {
        RouteUtils.init()
        Nav.registerPreprocessor(RouteUrlPreprocessor)
    }

    companion object {
        const val taskName = "RegisterPreprocessor"
    }

    private object RouteUrlPreprocessor : Nav.NavPreprocessor {
        override fun beforeNavTo(intent: Intent): Boolean {
            val uri = intent.data
            // Intents with no data, or data that prints as empty, get false; every other intent
            // returns true below, whether rewritten or not.
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return false
            }

            when {
                uri.toString().startsWith("https://web.daily.example/login/index.php") -> {
                    // The prefix is read as a regex, but the startsWith check above puts its first
                    // match at the start, so only the host is swapped and path and query stay.
                    val url = uri.toString().replaceFirst("https://web.daily.example".toRegex(), "https://h5.daily.example")
                    intent.data = Uri.parse(url)
                }
                uri.toString().startsWith("https://web.pre.example/login/index.php") -> {
                    val url = uri.toString().replaceFirst("https://web.pre.example".toRegex(), "https://h5.pre.example")
                    intent.data = Uri.parse(url)
                }
            }
            return true
        }
    }
}
