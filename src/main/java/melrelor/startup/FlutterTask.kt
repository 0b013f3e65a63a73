/*
 * Startup task that installs FlutterCrashCallback on WDBCrash and then initializes WDBFlutter with
 * the Application; both steps are skipped when no Application is available.
 */
package melrelor.startup

import android.app.Application
import com.fenvolin.qualator.buyer.crash.WDBCrash
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraphEnv
import com.jalnelix.android.wdb.flutter.WDBFlutter

class FlutterTask : Task(NAME) {

    override fun run() {
        val context = TaskGraphEnv.getApplication()
        if (context != null) {
            initFlutter(context)
        }
    }

    private fun initFlutter(context: Application) {
        // The callback is registered before init, so it is already in place while init runs.
        WDBCrash.setFlutterCrashCallback(FlutterCrashCallback)
        WDBFlutter.init(context)
    }

    companion object {

        @JvmField
        val NAME = "Flutter"
    }

}
