/*
 * Startup task that runs after the Thor init task. It starts fetching the splash content for the
 * "WDBuyer" key and preloads the birthday splash video.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.view.BirthdaySplashView
import com.jalnelix.android.lib.splash.SplashManager
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph

class SplashTask : Task(TASK_NAME) {
    init {
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        // The also block ignores the fetch result and runs right after fetchSplash returns.
        SplashManager.fetchSplash(TaskGraph.getApplication(), "WDBuyer").also {
            BirthdaySplashView.preloadBirthdayVideo()
        }
    }

    companion object {
        const val TASK_NAME = "SplashConfig"
    }
}
