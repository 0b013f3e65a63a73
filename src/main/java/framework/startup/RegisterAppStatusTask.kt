/*
 * Hooks app foreground and background transitions once the login, tracking and crash-info tasks
 * have run. Two listeners are registered with the installer's status monitor. One handles WeChat
 * callbacks, the live float window, launch and search reporting, method-timing upload and
 * hot-start sync. The other refreshes ad data and screenshot detection. The floatPending field
 * carries state from a background callback to the next foreground callback, and nothing is
 * registered when no Application was passed in.
 */
package framework.startup

import android.app.Activity
import android.app.Application
import android.util.Log

import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager
import com.fenvolin.qualator.buyer.util.HbWtUtil
import com.fenvolin.qualator.buyer.util.WDBScreenshotDetector
import com.tencent.bugly.crashreport.CrashReport
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.api.util.StartUpLogger
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.sugar.api.MethodNode
import com.jalnelix.android.lib.sugar.api.MethodStackManager
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper
import com.jalnelix.android.wdb.search.util.SearchCacheManager
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil
import com.jalnelix.sdkmanager.api.LaunchTracker
import com.qualator.framework.init.AppStatusMonitor
import com.qualator.framework.install.Installer

import org.json.JSONObject

@StartUpTask(taskName = "registerAppStatus")
class RegisterAppStatusTask @JvmOverloads constructor(
    val taskName: String,
    val application: Application? = null
) : BaseTask(taskName) {
    /**
     * Set when the float window was showing at backgrounding and got dismissed; cleared once it is
     * re-shown, or when backgrounding finds no window.
     */
    private var floatPending = false

    /**
     * Names resolved by StartupTaskFactory; this task is scheduled after those three.
     */
    override fun getDependencyNames(): MutableList<String> {
        return ArrayList<String>().apply {
            add("app_login")
            add("ut")
            add("addBuglyExtraInfo")
        }
    }

    override fun onReady() {
        application?.let {
            registerStatusListeners(it)
            Installer.getInstance().registerAppStatusListener(object : AppStatusMonitor.AppStatusListener {
                override fun onBackgroundToForeground(activity: Activity?, coldStart: Boolean) {
                    // Warm returns only; a cold start skips the ad refresh and does not start
                    // screenshot listening here.
                    if (!coldStart) {
                        Log.e("WDInit", "TransformerWeexHelper onBackgroundToForeground")
                        TransformerADHelper.getInstance().initData()
                        WDBScreenshotDetector.newInstance(application).startListen()
                    }
                }

                override fun onForegroundToBackground(activity: Activity?) {
                    WDBScreenshotDetector.newInstance(application).stopListen()
                }
            })
        }
    }

    private fun registerStatusListeners(app: Application) {
        Installer.getInstance().registerAppStatusListener(object : AppStatusMonitor.AppStatusListener {
            override fun onBackgroundToForeground(activity: Activity?, isColdStart: Boolean) {
                if (!isColdStart) {
                    Log.e("WDInit", "handleWXCallBack onBackgroundToForeground")
                    WXEnvJumpManager.handleWXCallBack(activity, false)
                }
                /* Re-show the live float window dismissed when the app went to background */
                if (!LiveFloatUtil.getInstance().isShowing && floatPending) {
                    // Skipped if a window is already showing, in which case the flag stays set
                    // until the next backgrounding overwrites it.
                    LiveFloatUtil.getInstance().showFloatingWindow(app.applicationContext)
                    floatPending = false
                }
            }

            override fun onForegroundToBackground(activity: Activity?) {
                if (LiveFloatUtil.getInstance().isShowing) {
                    floatPending = true
                    LiveFloatUtil.getInstance().dismiss()
                } else {
                    floatPending = false
                }
                // Reporting failures are printed and do not stop the method-stack or hot-start
                // steps that follow.
                try {
                    LaunchTracker.getInstance().reportStartUpInfo()
                    SearchCacheManager.getInstance().syncData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!MethodStackManager.isEmpty()) {
                    // The upload is posted through TalkUtils rather than run inside the callback.
                    TalkUtils.postTaskSafely(object : Runnable {
                        override fun run() {
                            try {
                                StartUpLogger.debug("------------MethodStackManager trackEvent start-------------")
                                val roots = MethodStackManager.getTopMethods(10)
                                roots.forEach { root ->
                                    trackMethodEvent(root)
                                }
                                StartUpLogger.debug("------------MethodStackManager trackEvent end-------------" + roots.size)
                                // Clearing after reporting keeps the same nodes from being sent on
                                // the next backgrounding; if any step above throws, the clear is
                                // skipped and the exception goes to Bugly instead.
                                MethodStackManager.clear()
                            } catch (e: Exception) {
                                CrashReport.postCatchedException(e)
                            }
                        }
                    })
                }
                HbWtUtil.syncHotStart()
            }
        })
    }

    /**
     * Sends one tracking event (id 3126, page Launch) per node: arg1 is "Class.method", and arg2
     * and arg3 are the level and the cost in milliseconds as strings, so level 2 and 35 ms give
     * "2" and "35". Errors are swallowed, so one bad node does not abort the loop over the roots.
     */
    private fun trackMethodEvent(node: MethodNode) {
        try {
            val args = JSONObject().apply {
                put("desc", node.desc)
                if (node.parent != null) {
                    // The parent is named as "Class.method" too; nodes without a parent omit this
                    // key.
                    put("parentMethod", node.parent!!.className + "." + node.parent!!.methodName)
                }
            }
            WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(3126)
                .setPage("Launch")
                .setArgs(args)
                .setArg1(node.className + "." + node.methodName)
                .setArg2("" + node.level)
                .setArg3("" + node.costTimeMillis)
                .build())
        } catch (ignored: Exception) {
        }
    }
}
