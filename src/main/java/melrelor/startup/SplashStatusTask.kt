/*
 * Startup task that, after ThorInitTask, registers one app-level status callback for hot starts.
 * Going to background records the time and hot-launch state, hides a showing live float window and
 * remembers that, flushes startup and search data, and stops screenshot listening. Returning
 * reports the time away and posts a delayed WXEnvJumpManager check that cancelWxCallback() can
 * withdraw. It also restores the float window and restarts listening. Unless a launch-flow
 * activity is on top or the hot-launch timeout has not passed, it opens the hot splash screen with
 * the selected splash data.
 */
package melrelor.startup

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenvolin.lib.log.Logger
import com.fenvolin.nav.Nav
import com.fenvolin.qualator.buyer.activity.HotSplashActivity
import com.fenvolin.qualator.buyer.activity.SplashActivity
import com.fenvolin.qualator.buyer.activity.WDInitActivity
import com.fenvolin.qualator.buyer.application.LaunchTimer
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.HbWtUtil
import com.fenvolin.qualator.buyer.util.WDBScreenshotDetector
import com.jalnelix.android.lib.splash.SplashManager
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.bean.TraceInfo
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil
import com.jalnelix.android.wdb.push.PushMsgHandleActivity
import com.jalnelix.android.wdb.search.util.SearchCacheManager
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil
import java.io.Serializable

internal class SplashStatusTask : Task("registerAppStatus") {
    /**
     * Set only by onApplicationBackground: true when a showing float window got dismissed. The
     * next foreground reads it and clears it.
     */
    private var floatWindowPending = false

    init {
        dependsOn(ThorInitTask.taskName)
    }

    override fun run() {
        val app = TaskGraph.getApplication()
        // Without an application no callback is registered at all, and the task still completes.
        if (app != null) {
            registerAppStatusCallback(app)
        }
    }

    private fun registerAppStatusCallback(app: Application) {
        // One timer shared by both callbacks: background stores the timestamp and each later
        // foreground reports the gap since it.
        val hotStartTimer = HotStartTimer()

        AppStatusManager.getInstance().addAppStatusCallback(object : AppStatusManager.AppStatusCallback {
            override fun onForeground() {
                Logger.getLogger("SPLASH-Y").d(" onForeground " + hashCode())
            }

            override fun onBackground() {
                Logger.getLogger("SPLASH-Y").d(" onBackground " + hashCode())
            }

            override fun onApplicationForeground() {
                hotStartTimer.commitHotStartInterval()
                Logger.getLogger("SPLASH-Y").d(" onApplicationForeground " + hashCode())

                Log.e("WDInit", "handleWXCallBack onBackgroundToForeground")
                // Stored in the companion so cancelWxCallback() can remove it before the
                // one-second delay ends. WxCallbackRunnable is a single object, so removal drops
                // every pending post of it.
                pendingCallback = WxCallbackRunnable
                mainHandler.postDelayed(pendingCallback!!, 1_000L)

                AppUtil.tracePushStatus()

                // Only restores a window this callback dismissed, and skips it if one is already
                // showing.
                if (!LiveFloatUtil.getInstance().isShowing() && floatWindowPending) {
                    LiveFloatUtil.getInstance().showFloatingWindow(app.applicationContext)
                    floatWindowPending = false
                }

                Log.e("WDInit", "TransformerWeexHelper onBackgroundToForeground")
                TransformerADHelper.getInstance().initData()

                WDBScreenshotDetector.newInstance(app).startListen()

                var isStartActivity = false
                val topActivity = AppUtil.getTopActivity()
                if (topActivity != null) {
                    // A top activity from the launch flow already shows a start screen, so the
                    // method returns below without opening a hot splash over it.
                    isStartActivity = when (topActivity) {
                        is WDInitActivity,
                        is PushMsgHandleActivity,
                        is SplashActivity,
                        is HotSplashActivity -> true
                        else -> false
                    }
                }

                Logger.getLogger("SPLASH-Y").d(
                    " isStartActivity ${if (topActivity != null) topActivity::class.java.simpleName else null}  $isStartActivity "
                )
                if (isStartActivity) return

                if (!SplashManager.isHotLaunchTimeout(app)) return
                val first = SplashManager.selectSplashData(
                    app,
                    AppExamineUtil.instance.isAppExamine(),
                    true
                )
                if (first != null) {
                    Logger.getLogger("SPLASH-Y").d(" showSplashAD " + hashCode())
                    // The selected pair travels as extras, its first element as a string and its
                    // second as a Serializable; the cast throws if that element is neither
                    // Serializable nor null.
                    val extras = Bundle().apply {
                        putString("extra_first_str", first.first)
                        putSerializable("extra_second_result", first.second as Serializable?)
                    }
                    Nav.from(app).withExtras(extras).toUri("weidianbuyer://wdb/hot_splash")
                }
            }

            override fun onApplicationBackground() {
                Logger.getLogger("SPLASH-Y").d(" onApplicationBackground " + hashCode())
                hotStartTimer.markEnterBackground()
                SplashManager.recordHotLaunch(app)

                if (LiveFloatUtil.getInstance().isShowing()) {
                    floatWindowPending = true
                    LiveFloatUtil.getInstance().dismiss()
                } else {
                    floatWindowPending = false
                }

                // Both calls share one try, so an exception from flushStartUpInfo skips syncData,
                // but the remaining background steps still run.
                try {
                    LaunchTimer.getInstance().flushStartUpInfo()
                    SearchCacheManager.getInstance().syncData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                HbWtUtil.syncHotStart()
                WDBScreenshotDetector.newInstance(app).stopListen()
            }
        })
    }

    inner class HotStartTimer {
        /**
         * Zero until the first background, so any foreground before that reports nothing; it is
         * never reset afterwards.
         */
        var backgroundTimestamp = 0L

        fun commitHotStartInterval() {
            if (backgroundTimestamp > 0) {
                // Milliseconds become seconds: leaving at 10_000 ms and returning at 12_500 ms
                // gives 2.5, sent as the string "2.5".
                val interval = (System.currentTimeMillis() - backgroundTimestamp).toFloat() / 1000F
                val args = hashMapOf("hotFlashIntervalTime" to interval.toString())
                WDUT.commitEvent(TraceInfo.TraceBuilder().setEventId(1013).setArgs(args))
                Logger.getLogger("SPLASH-Y")
                    .d(" onApplicationForeground hotFlashIntervalTime: $interval " + hashCode())
            }
        }

        fun markEnterBackground() {
            backgroundTimestamp = System.currentTimeMillis()
        }
    }

    private object WxCallbackRunnable : Runnable {
        override fun run() {
            WXEnvJumpManager.handleWXCallBack(AppUtil.getTopActivity(), false, false)
        }
    }

    companion object {
        const val taskName = "registerAppStatus"

        // WeChat callback check posted when the app returns to the foreground; removed by cancelWxCallback()
        private var pendingCallback: Runnable? = null
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun cancelWxCallback() {
            Logger.getLogger("SPLASH-Y").d("cancelWXCallback")
            // With nothing pending there is nothing to remove. Otherwise the post is removed and
            // the reference cleared, so a second call does nothing.
            val pending = pendingCallback ?: return
            mainHandler.removeCallbacks(pending)
            pendingCallback = null
        }
    }
}
