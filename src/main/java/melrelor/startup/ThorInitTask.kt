/*
 * Sets up the network side of start-up in order: the environment, HTTP DNS and Thor, then the
 * config center. Thor is set up either through the debug module, found by reflection, or directly
 * through AppInitializer.initThor. A crash reporter is then attached so that Thor exceptions reach
 * Bugly.
 */
package melrelor.startup

import android.app.Application
import com.fenvolin.qualator.buyer.AppInitializer
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyCustomLog
import com.jalnelix.android.lib.adaptee.CrashReporter
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.qualator.configcenter.ConfigCenter

/**
 * thor初始化
 *
 */
class ThorInitTask : Task(taskName) {

    init {
        setPriority(97)
    }

    override fun run() {
        TaskRuntime.getApplication()?.also {
            AppInitializer.initEnv2(it, "OnLine")
            AppInitializer.initHttpDns(it)
            initThorManager(it)
        }
        // ConfigCenter.init runs even when the application is null, unlike the steps above, which
        // sit inside the null check.
        ConfigCenter.getInstance().init(TaskRuntime.getApplication())
    }

    private fun initThorManager(application: Application) {
        initThorDebug(application)
        // The crash reporter is only set when adapteeManager is non-null.
        ThorManager.getInstance().adapteeManager?.apply {
            crashReporter = ThorCrashReporter(application)
        }
    }

    private fun initThorDebug(application: Application) {
        // Release builds go straight to the standard initThor and return, with no reflective
        // lookup.
        if (!BPluginDebugUtil.isDebug()) {
            AppInitializer.initThor(
                application,
                "read_phone_state_cache",
                "denied",
                "granted"
            )
            return
        }

        try {
            // debug builds let the debug module set up thor
            val debugClass = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
            // A missing class or initThor method throws, which is caught here and falls through to
            // the standard initThor below.
            if (debugClass != null) {
                val m = debugClass.getMethod("initThor", Application::class.java)
                m.isAccessible = true
                m.invoke(null, application)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppInitializer.initThor(
            application,
            "read_phone_state_cache",
            "denied",
            "granted"
        )
    }

    private class ThorCrashReporter(private val application: Application) : CrashReporter {

        /**
         * Logs start and end markers and tags user data for every throwable. Only a ThorException
         * with code -1022 is passed to handleCatchException; other throwables, and null, are
         * logged but not reported as exceptions.
         */
        override fun report(throwable: Throwable?) {
            BuglyCustomLog.e("Thor-Throwable", "=============主动上报crash start=============")
            Bugly.putUserData(application, "x-origin", "thor-report")
            if (throwable is ThorException) {
                if (throwable.code == -1022) {
                    Bugly.handleCatchException(
                        Thread.currentThread(),
                        throwable,
                        "该用户可能被风控策略屏蔽，请联系运维确认ip是否全网被封!",
                        null,
                        true
                    )
                }
            }
            BuglyCustomLog.e("Thor-Throwable", "=============主动上报crash end=============")
        }
    }

    companion object {

        /**
         * UpdateFacade, VDPlayer, SybeZa, VDynamic and WdTransaction tasks depend on this name.
         */
        @JvmField
        public val taskName = "thor"
    }
}
