/*
 * Startup task that runs after the three named dependency tasks and, when an Application was
 * supplied, registers two listeners with the installer's app status monitor. The first listener
 * handles a return to the foreground (WX callback handling, push tracing, restoring the floating
 * window) and a move to the background (hiding the window, syncing SDK and search data, reporting
 * recorded method frames, hot-start sync). The second listener refreshes ad data and starts or
 * stops screenshot listening. The pendingFloat field carries state from the first listener's
 * background callback to its foreground callback.
 */
package framework.startup

import android.app.Activity
import android.app.Application
import android.util.Log
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.HbWtUtil
import com.fenvolin.qualator.buyer.util.WDBScreenshotDetector
import com.tencent.bugly.crashreport.CrashReport
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.api.util.StartupLogger
import com.jalnelix.android.lib.startup.common.task.BaseStartUpTask
import com.jalnelix.android.lib.sugar.api.MethodFrame
import com.jalnelix.android.lib.sugar.api.MethodStackManager
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper
import com.jalnelix.android.wdb.search.util.SearchCacheManager
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil
import com.jalnelix.sdkmanager.api.SdkManager
import com.qualator.framework.init.AppStatusMonitor
import com.qualator.framework.install.Installer
import org.json.JSONObject

/**
 * 应用前后台切换task
 */
@StartUpTask(taskName = "registerAppStatus")
class AppStatusTask(val taskName : String, val application: Application?) : BaseStartUpTask(taskName) {
    /**
     * With only a name, application is null, so execute registers nothing.
     */
    constructor(taskName: String) : this(taskName, null)

    /**
     * True only when the floating window was showing as the app went to the background and has not
     * yet been shown again on return.
     */
    private var pendingFloat = false

    /**
     * Names of the tasks this task declares it depends on.
     */
    override fun dependencies(): MutableList<String> {
        return mutableListOf("app_login", "ut", "addBuglyExtraInfo")
    }

    override fun execute() {
        application?.run {
            // 注册前后台切换时的回调
            registerStatusListener(this)
            Installer.getInstance().registerAppStatusListener(object : AppStatusMonitor.AppStatusListener {
                override fun onBackgroundToForeground(activity: Activity, isOnColdStart: Boolean) {
                    // Skipped on a cold start, so only warm returns refresh ad data and restart
                    // screenshot listening.
                    if (!isOnColdStart) {
                        Log.e("WDInit", "TransformerWeexHelper onBackgroundToForeground")
                        //刷新一下数据
                        TransformerADHelper.getInstance().initData()

                        WDBScreenshotDetector.newInstance(application).startListen()
                    }
                }

                override fun onForegroundToBackground(activity: Activity) {
                    // Stops listening on every move to the background.
                    WDBScreenshotDetector.newInstance(application).stopListen()
                }
            })
        }
    }

    private fun registerStatusListener(application: Application) {
        Installer.getInstance().registerAppStatusListener(object : AppStatusMonitor.AppStatusListener {
            override fun onBackgroundToForeground(activity: Activity, isOnColdStart: Boolean) {
                // WX callback handling and push tracing run only on warm returns, while the
                // floating-window restore below runs on cold starts as well.
                if (!isOnColdStart) {
                    Log.e("WDInit", "handleWXCallBack onBackgroundToForeground")
                    WXEnvJumpManager.setIsBackToFrontColdStart(false)
                    WXEnvJumpManager.handleWXCallBack(activity, false)
                    AppUtil.tracePushStatus()
                }

                // 退到后台前浮窗在显示时，回到前台重新显示浮窗
                LiveFloatUtil.getInstance().run {
                    // Restores the window only if it is not already showing and the background
                    // callback hid it, then clears the flag so the restore happens once.
                    if (!isShowing && pendingFloat) {
                        // 重置标志位
                        LiveFloatUtil.getInstance().showFloatingWindow(application.applicationContext)
                        pendingFloat = false
                    }
                }
            }

            override fun onForegroundToBackground(activity: Activity) {
                LiveFloatUtil.getInstance().run {
                    // Clearing the flag when the window is not showing stops an earlier hide from
                    // causing a later, unwanted restore.
                    if (isShowing) {         // 退到后台时隐藏浮窗，并记录以便回到前台时恢复
                        pendingFloat = true
                        LiveFloatUtil.getInstance().dismiss()
                    } else {
                        pendingFloat = false
                    }
                }

                // A failure in either sync is printed and does not stop the method-stack report or
                // the hot-start sync below.
                try {
                    SdkManager.getInstance().syncOnBackground()
                    SearchCacheManager.getInstance().syncData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 上报最近记录的方法栈
                if(!MethodStackManager.instance.isEmpty()){
                    // Runs as a posted task that takes up to FILE_RECORD_SIZE of the latest
                    // frames, tracks each one, then clears the manager so the same frames are not
                    // reported again. Any exception goes to the crash reporter and skips the
                    // clear.
                    TalkUtils.postTaskSafely(Runnable {
                        try {
                            StartupLogger.instance.log("------------MethodStackManager trackEvent start-------------")
                            val list =
                                MethodStackManager.instance.getLatest(FILE_RECORD_SIZE)
                            for (frame in list) {
                                reportMethodStack(frame)
                            }
                            StartupLogger.instance.log("------------MethodStackManager trackEvent end-------------" + list.size)
                            MethodStackManager.instance.clear()
                        } catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                        }
                    })
                }

                HbWtUtil.syncHotStart()
            }
        })
    }

    /**
     * 埋点交付方法栈
     */
    private fun reportMethodStack(frame: MethodFrame) {
        try {
            val `object` = JSONObject()
            `object`.put("desc", frame.desc())
            if (frame.parent() != null) {
                `object`.put(
                    "parentMethod",
                    frame.parent()!!.className() + "." + frame.parent()!!.methodName()
                )
            }
            WDUT.trackEvent(
                UTEventInfo.newBuilder()
                    .setEventId(3126)
                    .setPage("Launch")
                    .setArgs(`object`)
                    .setArg1(frame.className() + "." + frame.methodName())
                    .setArg2(frame.startTime().toString() + "")
                    .setArg3(frame.costTime().toString() + "")
                    .build()
            )
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val FILE_RECORD_SIZE = 10 //取最近10条方法栈
    }
}
