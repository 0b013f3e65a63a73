/*
 * Startup task that initializes the webview layer with the application at priority 93, after the
 * Thor and UT tasks have run.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.wdb.webview.WebViewInitializer

class WebViewInitTask : Task(TASK_NAME) {

    init {
        dependsOn(ThorInitTask.taskName)
        dependsOn(UtInitTask.taskName)
        setPriority(93)
    }

    override fun run() {
        val application = TaskGraph.getApplication()
        WebViewInitializer.init(application)
    }

    companion object {
        @JvmField
        val TASK_NAME = "WebView"
    }
}
