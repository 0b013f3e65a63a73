/*
 * Runs one task-graph step that performs a batch of app-wide startup setup once the ut task is
 * done. The setup covers user-group config, control fonts, lifecycle callbacks, login-aware
 * navigation, the exposure topic-activity lookup, install tracking, push tips, a WebView warm-up,
 * and the evaluation, examine and notification-guide helpers. run() does nothing unless TaskGraph
 * has an Application. Many steps sit in their own try/catch so that one failure does not stop the
 * steps after it. Debug-only helpers are reached by reflection, so a missing class ends in a
 * caught exception rather than a crash.
 */
package melrelor.startup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.MessageQueue
import android.os.SystemClock
import android.util.Log
import com.cocos.lib.R
import com.fenvolin.compat.KDApplication
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.fenvolin.qualator.buyer.push.NotificationGuideReceiver
import com.fenvolin.qualator.buyer.push.open.PushTipDataManager
import com.fenvolin.qualator.buyer.util.AppInstallUtil
import com.fenvolin.qualator.buyer.util.AppUtil
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.lib.exposure.ExposureInit
import com.jalnelix.android.lib.exposure.listener.TopicActivityCallBack
import com.jalnelix.android.lib.fontmanager.FontConfig
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager
import com.jalnelix.android.wdb.business.tool.evaluate.UserEvaluateUtil
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil
import com.jalnelix.android.wdb.melrelor.LiveApp
import com.qualator.android.lib.navcpt.LoginChecker
import com.qualator.android.lib.navcpt.NavCompat
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * 启动阶段的合并初始化任务
 */
class InitTaskFour : Task(TASK_NAME) {
    /**
     * Name passed to the Task constructor; it identifies this task in the graph.
     */
    companion object {
        const val TASK_NAME = "TaskMergeFour"
    }

    /**
     * This task runs only after the ut task has finished in the task graph.
     */
    init {
        addDependency(
            UtInitTask.taskName
        )
    }

    /**
     * Steps run in the order written. Steps that are not wrapped in a try here or inside their
     * helper propagate their exceptions out of run(). These are fonts, nav registration, install
     * tracking, push tips and the evaluation util.
     */
    override fun run() {
        val app = TaskGraph.getApplication()
        if (app != null) {
            // 初始化用户分组配置
            try {
                // Throwable, not only Exception, is caught here, so even an Error from loading the
                // config does not abort the rest of the task.
                UserGroupManager.Manager.initConfig()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // 控件字体
            initFonts(app)

            try {
                // A failure to register the lifecycle callbacks is printed, and the task
                // continues.
                LiveApp.getInstance().registerActivityLifecycleCallbacks()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 注册导航拦截器
            registerNavCallback(app)

            //注册曝光接口
            try {
                // The callback answers each later query from the exposure library. It returns the
                // current topic activity only when the app is a KDApplication, and null for any
                // other Application type.
                ExposureInit.registerGetTopicActivity(object :
                    TopicActivityCallBack {
                    override fun getTopicActivity(): Activity? {
                        if (app is KDApplication) {
                            return app.topicActivity
                        }
                        return null
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Both debug syncs use reflection and each has its own try, so if the first fails (for
            // example, because the debug class is missing), the second still runs.
            if (BPluginDebugUtil.isDebug()) {
                try {
                    val wdbDebugClass = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
                    val syncBuildNumber = wdbDebugClass.getMethod(
                        "syncBuildNumber",
                        String::class.java
                    )
                    syncBuildNumber.isAccessible = true
                    // Passing null as the receiver works only for a static method. getMethod finds
                    // only public methods. Either failure is caught below.
                    syncBuildNumber.invoke(null, "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // The class is looked up again by name, so this block does not depend on the
                    // first one having succeeded.
                    val wdbDebugClass = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
                    val syncShowFlutterTools = wdbDebugClass.getMethod(
                        "syncShowFlutterTools",
                        String::class.java
                    )
                    syncShowFlutterTools.isAccessible = true
                    syncShowFlutterTools.invoke(null, "false")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            //追踪安装时间
            AppInstallUtil.trackAppInstallTime(app)

            PushTipDataManager.manager.initialize()

            // 空闲时预加载WebView引擎
            scheduleWebViewPreload(app)

            UserEvaluateUtil.Util.init()
            // initDebugTools returns at once outside debug builds, so in release this call does
            // nothing.
            initDebugTools(app)
            try {
                AppExamineUtil.instance.init()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                NotificationGuideReceiver.register(app)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 注册平台的导航拦截器，实现未登录跳转至登录流程的控制
     */
    private fun registerNavCallback(app: Application?) {
        // NavCompat receives the Application, which may be null, and a checker that decides login
        // state per activity and starts the login flow when needed.
        NavCompat.init(app, LoginNavCallback())
    }

    /**
     * Bridges the nav library's LoginChecker to the app's own login check and login screen; it
     * holds no state.
     */
    private class LoginNavCallback : LoginChecker {
        override fun isLogin(activity: Activity): Boolean {
            return AuthorityManager.isLogin(activity)
        }

        override fun goLogin(activity: Activity) {
            AppUtil.goLogin(activity)
        }
    }

    /**
     * WebView预热
     */
    private fun scheduleWebViewPreload(app: Application?) {
        // Only delegates; the version check and scheduling happen in addWebViewIdleHandler.
        addWebViewIdleHandler(app)
    }

    /**
     * 添加idle handler，预加载webview
     *
     * @param app 当前应用
     */
    private fun addWebViewIdleHandler(app: Application?) {
        try {
            // Only API 24 or 25 gets the idle handler; on any other version nothing is scheduled.
            if ((Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ) {
                val appLooper = app?.mainLooper
                // A null app makes !! throw, which the outer catch logs instead of letting it
                // escape startup. The handler runs when the main thread's queue next has no
                // pending messages, so the warm-up does not delay work that is already queued.
                appLooper!!.queue.addIdleHandler(object : MessageQueue.IdleHandler {
                    override fun queueIdle(): Boolean {
                        preloadWebViewEngine()
                        //预加载webview后此idle handler就没用了，删除掉
                        return false
                    }
                })
            }
        } catch (e: Throwable) {
            Log.e("preloadWebViewEngine", "Oops!", e)
        }
    }

    /**
     * 提前初始化chromium 引擎
     */
    private fun preloadWebViewEngine() {
        // Warms up the WebView provider through hidden framework API. It gets the provider from
        // WebViewFactory.getProvider, then calls its startYourEngines(boolean) with true. If that
        // exact method is not found, it scans the provider's superclass for a replacement. Time
        // since st is logged in milliseconds. Every Throwable, including one from the fallback,
        // ends in the outer log and is never rethrown.
        try {
            val st = SystemClock.uptimeMillis()
            val getProviderMethod =
                Class.forName("android.webkit.WebViewFactory").getDeclaredMethod("getProvider")
            getProviderMethod.isAccessible = true
            val provideObj = getProviderMethod.invoke(null)
            try { //startYourEngines
                val m2 = provideObj.javaClass.getDeclaredMethod(
                    "startYourEngines",
                    Boolean::class.javaPrimitiveType
                )

                m2.isAccessible = true
                m2.invoke(provideObj, true)
                Log.i(
                    "preloadWebViewEngine",
                    "Start chromium engine complete: " + (SystemClock.uptimeMillis() - st) + " ms"
                )
            } catch (e: Throwable) {
                // Candidates are collected in a set: exactly one match is invoked; zero or several
                // matches are only logged as a warning.
                val startYourEngines = HashSet<Method>()
                // The scan reads the superclass's declared methods, not those of the provider
                // class itself.
                val providerClazz: Class<*> = provideObj.javaClass.superclass
                for (method in providerClazz.declaredMethods) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        TODO("VERSION.SDK_INT < O")
                    } else {
                        // A candidate must be an instance method with one boolean parameter and a
                        // void return, which is the shape of startYourEngines(boolean). Masking
                        // the modifiers with STATIC and comparing the result to 0 tests for
                        // non-static.
                        if (0 == method.modifiers and Modifier.STATIC // not static
                            && 1 == method.parameterCount // 1 param
                            && Void.TYPE == method.returnType
                            && Boolean::class.javaPrimitiveType == method.parameterTypes[0]
                        ) { // param type is boolean
                            startYourEngines.add(method)
                        }
                    }
                }

                // Example: with one match, it is invoked with true and logged with its class and
                // method name. With two matches, both are listed in the warning. With none, the
                // warning carries the original lookup exception e.
                if (startYourEngines.size == 1) {

                    val method = startYourEngines.iterator().next()
                    method.isAccessible = true
                    method.invoke(provideObj, true)
                    Log.i(
                        "preloadWebViewEngine",
                        "Start chromium engine from " + provideObj
                            .javaClass.name + "." + method.name
                                + "(boolean)"
                                + " complete: " + (SystemClock.uptimeMillis() - st) + " ms"
                    )
                } else if (startYourEngines.size > 1) {
                    Log.w(
                        "preloadWebViewEngine",
                        "Method " + provideObj.javaClass
                            .name + ".startYourEngines(boolean)"
                                + " not found, multiple candidates found: "
                                + startYourEngines.toTypedArray().contentToString()
                    )
                } else Log.w(
                    "preloadWebViewEngine",
                    "Method " + provideObj
                        .javaClass.name + ".startYourEngines(boolean) not found", e
                )
            }
        } catch (e: Throwable) {
            Log.e("preloadWebViewEngine", "Start chromium engine error", e)
        }
    }

    /**
     * 替换下控件字体
     */
    private fun initFonts(app: Application?) {
        // Sets the attribute that names a font on a control (R.attr.fontPath), plus regular and
        // bold font paths for text and for numbers.
        FontConfig.init(
            FontConfig.Builder()
                .setAttrId(R.attr.fontPath)
                .setFontPath("flutter_assets/fonts/WDZHchinese_Normal.otf")
                .setBoldFontPath("flutter_assets/fonts/WDZHchinese_Medium.otf")
                .setNumFontPath("wdb_wdzht_regular.otf")
                .setNumBoldFontPath("wdb_wdzht_medium.otf")
                .build()
        )
    }

    /**
     * 初始化Debug辅助工具
     */
    private fun initDebugTools(app: Application?) {
        // Both helpers are loaded by name, so a build that lacks them still passes this point.
        // Their exceptions are caught without any log.
        if (!BPluginDebugUtil.isDebug()) return
        //初始化LeakCanary
        try {
            val leakCanaryInitClass =
                Class.forName("com.jalnelix.android.wdb.apm.LeakCanaryInit")
            val init = leakCanaryInitClass.getDeclaredMethod(
                "init",
                Context::class.java
            )
            init.isAccessible = true
            // A null receiver means init is called as a static method, with the Application passed
            // as its Context.
            init.invoke(null, app)
        } catch (e: Exception) {
        }
        //初始化WDB Debug工具组件
        try {
            val wdbDebugClass = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug")
            val debugInitMethod = wdbDebugClass.getDeclaredMethod(
                "init",
                Application::class.java
            )
            debugInitMethod.isAccessible = true
            debugInitMethod.invoke(null, app)
        } catch (e: Exception) {
        }
    }
}
