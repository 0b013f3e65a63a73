/*
 * Runs several unrelated setups as one startup task after "thor", "appConfig", "app_login" and
 * "ut"; all of them are skipped when the application is null. In order, it loads fonts, then the
 * live-video activity callbacks, then SDKManager with its logger, then navigation with a login
 * gate. After that come the exposure topic-activity lookup, debug-only Flutter tool hooks,
 * install-time tracking, the restart manager and push tips. Only the video, exposure and debug
 * steps have their own try/catch. An exception from any other step leaves onReady and skips every
 * step after it.
 */
package framework.startup

import android.app.Activity
import android.app.Application
import com.fenvolin.compat.KDApplication
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.log.LoggerFactory
import com.fenvolin.qualator.buyer.R
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.fenvolin.qualator.buyer.push.open.PushTipDataManager
import com.fenvolin.qualator.buyer.restart.RestartManager
import com.fenvolin.qualator.buyer.util.AppInstallUtil
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.exposure.ExposureInit
import com.jalnelix.android.lib.exposure.listener.TopicActivityCallBack
import com.jalnelix.android.lib.fontmanager.FontConfig
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.wdb.melrelor.LiveApp
import com.jalnelix.sdkmanager.api.SDKLogger
import com.jalnelix.sdkmanager.api.SDKManager
import com.qualator.android.lib.navcpt.IAuthReferee
import com.qualator.android.lib.navcpt.NavCompact

/**
 * 合并的初始化任务，包含以下子任务：
 * - 初始化字体库
 * - 初始化视频通道
 * - 初始化SDKManager
 * - 初始化路由
 * - 初始化曝光
 * - debug工具
 * - 记录安装时间
 * - 重启sdk初始化
 * - Push初始化
 */
@StartUpTask(taskName = "TaskMergeFour")
class MergedInitTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    override fun onReady() {
        application?.let {
            // 初始化字体库
            initFonts(it)
            // 初始化视频通道
            try {
                LiveApp.getInstance().registerActivityLifecycleCallbacks()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 初始化SDKManager
            SDKManager.getInstance().init(application)
            // The logger is set on the same singleton right after init, so SDKManager output goes
            // through SdkManagerLogger.
            SDKManager.getInstance().setLogger(SdkManagerLogger())
            // 初始化路由
            registerNavigation(it)
            // 初始化曝光
            try {
                ExposureInit.registerGetTopicActivity(object : TopicActivityCallBack {
                    override fun getTopicActivity(): Activity? {
                        // The type check runs on each lookup, so an application that is not a
                        // KDApplication always yields a null topic activity.
                        return if (application is KDApplication) {
                            (application as KDApplication).topicActivity
                        } else null
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //debug版本，注册 flutter debug 工具
            if (BPluginDebugUtil.isDebug()) {
                try {
                    // Looking WDBDebug up by name means there is no compile-time reference to it.
                    // A build without that class throws ClassNotFoundException, which is caught
                    // here.
                    val clazz = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
                    val method = clazz.getMethod("syncBuildNumber", String::class.java)
                    method.isAccessible = true
                    method.invoke(null, "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Each reflective call has its own try, so if syncBuildNumber fails,
                // syncShowFlutterTools is still attempted.
                try {
                    val clazz = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
                    val method = clazz.getMethod("syncShowFlutterTools", String::class.java)
                    method.isAccessible = true
                    // The argument is the string "false", not a boolean, because the method was
                    // looked up with a String parameter.
                    method.invoke(null, "false")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // 记录安装时间
            AppInstallUtil.trackAppInstallTime(application)
            // 重启sdk初始化
            RestartManager.getInstance().init(application)
            // Push初始化
            PushTipDataManager.getManager().init()
        }

    }

    override fun getDependencyNames(): MutableList<String> =
        mutableListOf("thor", "appConfig", "app_login", "ut")

    /**
     * Passed to NavCompact.init as the authorization gate. It decides authorization from
     * AuthorityManager's login state for the given activity and opens the login screen through
     * AppUtil.goLogin when access is refused.
     */
    class LoginNavigationCallback : IAuthReferee {
        override fun isAuthorized(context: Activity): Boolean {
            return AuthorityManager.isLogin(context)
        }

        override fun onUnauthorized(context: Activity) {
           AppUtil.goLogin(context)
        }

    }
    /**
     * Adapts SDKLogger to a Logger named "SDKManager". Debug messages go to logger.d, and info
     * messages go to logger.e.
     */
    internal class SdkManagerLogger : SDKLogger {
        private val logger: Logger = LoggerFactory.getLogger("SDKManager")
        override fun debug(msg: String) {
            logger.d(msg)
        }

        override fun info(msg: String) {
            logger.e(msg)
        }

    }


    private fun registerNavigation(application: Application) {
        NavCompact.init(application, LoginNavigationCallback())
    }

    private fun initFonts(application: Application) {
        // The normal and medium font paths point into flutter_assets. The regular and medium file
        // names are set separately, alongside the R.attr.fontPath attribute.
        FontConfig.init(
            FontConfig.Builder()
                .setFontPathRes(R.attr.fontPath).setNormalFontPath("flutter_assets/fonts/WDZHchinese_Normal.otf")
                .setMediumFontPath("flutter_assets/fonts/WDZHchinese_Medium.otf")
                .setRegularFileName("wdb_wdzht_regular.otf").setMediumFileName("wdb_wdzht_medium.otf").build()
        )
    }

}
