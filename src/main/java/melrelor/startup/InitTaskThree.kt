/*
 * Startup task whose stateful part is one app-wide activity lifecycle listener. The listener
 * counts started activities, ignoring the init and recovery activities, to tell foreground from
 * background. It starts and stops screenshot listening around that count. When the count drops to
 * zero, it requests a Weex page-config sync, which syncWeexConfigThrottled limits to one per 10
 * seconds. Every created activity also gets status-bar theming where applicable, autofill
 * exclusion on API 26+ and a font scale forced to 1.0. Before the listener is registered, run()
 * initialises the menu, Rx, ad-transformer, constraint and notification-guide components in the
 * order written.
 */
package melrelor.startup

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.fenvolin.Globals
import com.fenvolin.qualator.buyer.activity.SplashActivity
import com.fenvolin.qualator.buyer.push.NotificationGuideManager
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.fenvolin.qualator.buyer.util.WDBScreenshotDetector
import com.fenvolin.qualator.buyer.view.PopMenuHandler
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper
import com.jalnelix.android.lib.lifecycle.app.LifecycleState
import com.jalnelix.android.lib.lifecycle.app.Parameter
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener
import com.jalnelix.android.lib.popmenu.MenuAgent
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils
import com.jalnelix.android.wdb.rxkotlin.RxKotlinInitializer
import com.jalnelix.constraint.ConstraintConfig
import com.jalnelix.constraint.ConstraintManager
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity
import com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity

/**
 * This task runs after the UtInitTask and ThorInitTask tasks. It sets up the menu agent, Rx,
 * per-activity constraints and app-wide activity lifecycle hooks.
 */
class InitTaskThree : Task(TASK_NAME) {
    /**
     * Wall-clock time of the last accepted sync. It starts at 0, so the first move to background
     * always passes the throttle.
     */
    private var lastWeexSyncMillis = 0L
    /**
     * This supplies the Flutter page path as the tag for WDBBriroZoActivity. A null or other
     * activity gets an empty string.
     */
    private object BriroZoPathProvider : ConstraintConfig.ActivityTagProvider {
        override fun provideTag(activity: Activity?): String {
            if (activity == null) {
                return ""
            }
            if (activity !is WDBBriroZoActivity) {
                return ""
            }
            try {
                return activity.pagePath
            } catch (e: Exception) {
                // In debug builds a failure to read pagePath is rethrown so it surfaces. In
                // release builds it is printed and the tag falls back to an empty string.
                if (BPluginDebugUtil.isDebug()) {
                    throw e
                }
                e.printStackTrace()
            }
            return ""
        }
    }

    /**
     * Mirrors BriroZoPathProvider for the translucent Flutter page class. Each provider checks its
     * own type, so it returns an empty tag for any other activity.
     */
    private object FlutterTranslucentPathProvider : ConstraintConfig.ActivityTagProvider {
        override fun provideTag(activity: Activity?): String {
            if (activity == null) {
                return ""
            }
            if (activity !is WDBBriroZoTranslucentActivity) {
                return ""
            }
            try {
                return activity.pagePath
            } catch (e: Exception) {
                if (BPluginDebugUtil.isDebug()) {
                    throw e
                }
                e.printStackTrace()
            }
            return ""
        }
    }

    /**
     * Payment4Jalnelix is reached by reflection, so a missing class or method only logs a warning.
     */
    private object WeexConfigSyncTask : Runnable {
        /**
         * Invoking with a null receiver requires syncWeexPageConfig to be static. getMethod only
         * finds public methods, so a non-public one also ends in the warning.
         */
        override fun run() {
            try {
                val wdbPayment4JalnelixClass =
                    Class.forName("com.jalnelix.android.wdb.payment.Payment4Jalnelix")
                val method = wdbPayment4JalnelixClass
                    .getMethod("syncWeexPageConfig", Application::class.java, String::class.java)
                method.isAccessible = true
                // Arguments are the current global Application and a fixed string.
                method.invoke(null, Globals.getApplication(), "YOUR_WECHAT_APP_ID")
            } catch (e: Exception) {
                Log.w("syncWeexPageConfig", e.message, e)
            }
        }
    }

    /**
     * The graph runs this task only after both named tasks have finished.
     */
    init {
        addDependencies(
            UtInitTask.taskName,
            ThorInitTask.taskName
        )
    }

    /**
     * Nothing happens if the graph has no Application. The lifecycle listener is registered last,
     * after the constraint config and the notification-guide callback.
     */
    override fun run() {
        val app = TaskGraph.getApplication()
        if (app != null) {
            MenuAgent.getInstance()
                .init(
                    com.fenvolin.qualator.buyer.util.Counter.getInstance(),
                    PopMenuHandler()
                )
            RxKotlinInitializer.init(app)
            TransformerADHelper.getInstance().init(app)

            configureConstraints()
            //通知引导管理类初始化
            NotificationGuideManager.getInstance().registerAppStatusCallback(app)
            registerLifecycleCallbacks(app)
        }
    }

    /**
     * Maps activity class names to an int value and, for the two Flutter page classes, also to a
     * tag provider, then hands the built config to ConstraintManager. Keys are fully qualified
     * class names written as strings, not class references, so the compiler does not check them
     * when an activity is renamed or moved. Debug mode is set to true in every build.
     */
    fun configureConstraints() {
        val app = TaskGraph.getApplication()
        val constraintConfig = ConstraintConfig.builder()
            .setDebug(true)
            .putIntConfig(
                "com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity", 3
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity", 1
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.homepage.ui.VideoScrollerActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.shop.activity.WeiShopDetailTemplateContainerActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.homepage.ui.PersonalVideoActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.search.activity.SearchNewActivity", 1
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.search.activity.SearchResultActivity", 1
            )
            .putIntConfig(
                "com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity", 3
            )
            .putIntConfig(
                "com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity", 3
            )
            //cocos引擎业务
            .putIntConfig(
                "com.cocos.lib.jalnelix.VDGameActivity", 3
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.shop.activity.WeiShopCategoryFilterSearchResultActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.shop.activity.WeiShopCategoryListActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.my.ui.activity.ShopListNewActivity", 1
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.goods.activity.CommodityCommentListActivity", 2
            )
            .putIntConfig(
                "com.jalnelix.android.wdb.weex.extension.ui.WDBDefaultWeexActivity", 1
            )
            .putStringConfig(
                "com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity",
                BriroZoPathProvider
            )
            .putStringConfig(
                "com.jalnelix.flutter.buyer_base.page.WDBBriroZoTranslucentActivity",
                FlutterTranslucentPathProvider
            )
            .build()


        // app is read again from TaskGraph rather than passed in, so it can be null when this
        // public method is called from elsewhere.
        ConstraintManager.getInstance().init(app, constraintConfig)
    }

    private fun registerLifecycleCallbacks(app: Application) {
        // One anonymous listener holds all of this state for the app's lifetime. Only activity
        // events are handled; the fragment overload is empty.
        AppLifecycleHelper.getInstance(app)
            .registerLifecycleListener(object : LifecycleListener {
                // Started activities, excluding the init and recovery activities; 0 means the app
                // is in the background. Example: A starts (1), B starts (2), A stops (1), B stops
                // (0), and the drop to 0 requests the Weex sync.
                private var startedCount = 0
                // Cleared at the first resume of any activity other than the init or recovery
                // ones. Volatile makes that write visible across threads.
                @Volatile
                private var firstResumePending = true
                override fun lifecycleCallback(
                    state: LifecycleState,
                    activity: Activity,
                    parameter: Parameter
                ) {
                    if (state == LifecycleState.OnCreate) {
                        val className = activity.javaClass.name
                        // Only activities from the com.jalnelix and com.fenvolin packages get the
                        // unified status bar.
                        if (className.startsWith("com.jalnelix")
                            || className.startsWith("com.fenvolin")
                        ) {
                            //内部页面默认使用状态栏统一处理
                            if (!isBaseOrSplashActivity(activity)) {
                                //处理widnow 是否是透明
                                val windowIsTranslucent = activity.obtainStyledAttributes(
                                    intArrayOf(
                                        android.R.attr.windowIsTranslucent
                                    )
                                )
                                // The attribute comes from the activity theme. A window whose
                                // theme is non-translucent or unknown gets the light status bar,
                                // while a translucent window keeps its own. The recycle after the
                                // try releases the TypedArray whether or not theming threw.
                                try {
                                    if (windowIsTranslucent == null) {
                                        //为空走默认
                                        WDBStatusBarUtils.setLightTheme(activity)
                                    } else {
                                        //非透明页面才走统一状态栏处理
                                        if (!windowIsTranslucent.getBoolean(0, false)) {
                                            WDBStatusBarUtils.setLightTheme(activity)
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                windowIsTranslucent?.recycle()
                            }
                        }
                        // 禁用系统自动填充
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // On API 26 and above, the whole window and its descendants are
                            // excluded from autofill.
                            activity.window.decorView
                                .importantForAutofill =
                                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                        }

                        // 禁用字体缩放
                        val res = activity.resources
                        // Resetting fontScale to 1.0 on each created activity keeps the system
                        // font-size setting from resizing text. A scale that is already 1.0 skips
                        // updateConfiguration.
                        if (res != null) {
                            val config = res.configuration
                            if (config != null && config.fontScale != 1.0f) {
                                config.fontScale = 1.0f
                                res.updateConfiguration(config, res.displayMetrics)
                            }
                        }

                        //应用由后台进入前台的时候，就注册截屏监听器
                        if (startedCount == 0) {
                            // OnCreate comes before OnStart, so the count is still 0 when the
                            // first activity of a foreground session is created, and listening
                            // starts then. Activities created while others are started skip this.
                            WDBScreenshotDetector.newInstance(app).startListen()
                        }
                    } else if (state == LifecycleState.OnResume) {
                        // Init and recovery activities are ignored, so the flag clears only at the
                        // first other page.
                        if (firstResumePending) {
                            if (!isInitActivity(activity)) {
                                firstResumePending = false
                            }
                        }
                    } else if (state == LifecycleState.OnStart) {
                        // Init and recovery activities never change the count, so they alone never
                        // mark the app as foreground.
                        if (!isInitActivity(activity)) {
                            startedCount++
                        }
                    } else if (state == LifecycleState.OnStop) {
                        if (!isInitActivity(activity)) {
                            // The drop to 0 marks the move to background and is the only place the
                            // Weex sync is requested.
                            startedCount--
                            if (startedCount == 0) {
                                syncWeexConfigThrottled()
                            }
                        }
                    } else if (state == LifecycleState.OnDestroy) {
                        // When a counted activity is destroyed and no counted activity is started,
                        // screenshot listening stops.
                        if (!isInitActivity(activity)) {
                            //应用由前台切入后台时，取消注册截屏监听器
                            if (startedCount == 0) {
                                WDBScreenshotDetector.newInstance(app).stopListen()
                            }
                        }
                    }
                }

                override fun lifecycleCallback(
                    state: LifecycleState,
                    fragment: Fragment,
                    parameter: Parameter
                ) {
                }

                // Matches exact class-name strings, so subclasses of these two activities are not
                // treated as init activities.
                private fun isInitActivity(activity: Activity): Boolean {
                    val className = activity.javaClass.name
                    return className == "com.fenvolin.qualator.buyer.activity.WDInitActivity"
                            || className == "com.fenvolin.qualator.buyer.activity.WDRecoveryActivity"
                }

                // Instances of these classes, including subclasses, are left out of the unified
                // status-bar handling.
                private fun isBaseOrSplashActivity(activity: Activity): Boolean {
                    return activity is ACBaseActivity || activity is SplashActivity
                }
            })
    }


    /**
     * App从前台切后到后台执行weex相关配置更新
     */
    fun syncWeexConfigThrottled() {
        // Uses wall-clock time, and a call within 10,000 ms of the last accepted one is dropped.
        // Example: a move to background at t=0 runs the sync, one at t=6000 ms is skipped, and one
        // at t=12000 ms runs again. The timestamp is set before the task is queued, so a failed
        // sync still blocks a retry for 10 seconds.
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastWeexSyncMillis < 10000) {
            return
        }
        lastWeexSyncMillis = currentTimeMillis
        // The reflective sync is queued on the executor returned by single() instead of running
        // inside the lifecycle callback.
        VExecutorManager.INSTANCE.single().execute(WeexConfigSyncTask)
    }

    companion object {
        /**
         * Name passed to the Task constructor for this task.
         */
        const val TASK_NAME = "TaskMergeThree"
    }
}
