/*
 * Startup task that runs one-time setup: menu, Rx and transformer helpers, activity constraint
 * levels, and one app-wide activity lifecycle listener. The listener counts started activities,
 * not counting the init activity. When a stop brings that count to zero, triggerWeexSync queues
 * WeexConfigSyncTask on a single executor, at most once per 10 seconds. The same count decides
 * when the screenshot detector is started on create and stopped on destroy. For each created
 * activity the listener also applies a light status bar theme to the app's own opaque activities,
 * turns off autofill and pins the font scale to 1.0.
 */
package framework.startup

import android.app.Activity
import android.app.Application
import android.content.res.TypedArray
import android.os.Build
import android.view.View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
import androidx.fragment.app.Fragment
import com.fenvolin.qualator.buyer.activity.SplashActivity
import com.fenvolin.qualator.buyer.util.Counter
import com.fenvolin.qualator.buyer.util.WDBScreenshotDetector
import com.fenvolin.qualator.buyer.view.PopMenuHandler
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper
import com.jalnelix.android.lib.lifecycle.app.LifecycleState
import com.jalnelix.android.lib.lifecycle.app.Parameter
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener
import com.jalnelix.android.lib.popmenu.MenuAgent
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity
import com.jalnelix.android.wdb.business.common.transformers.TransformerADHelper
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils
import com.jalnelix.android.wdb.rxkotlin.RxKotlinInitializer
import com.jalnelix.constraint.Constraints
import com.jalnelix.constraint.WDConstraint

@StartUpTask(taskName = "TaskMergeThree")
class MergeThreeTask @JvmOverloads constructor(val taskName: String, val application: Application? = null) : BaseTask(taskName) {

    /**
     * Wall-clock millis of the last dispatched sync. While it is 0, the first call always passes
     * the 10-second check, because any current time minus 0 exceeds 10000.
     */
    private var lastExecuteTime = 0L

    /**
     * Everything runs inside application?.apply, so a null application means no SDK init, no
     * constraints and no lifecycle listener.
     */
    override fun onReady() {
        application?.apply {
            MenuAgent.getInstance().init(Counter.getInstance(), PopMenuHandler())
            RxKotlinInitializer.init(this)
            TransformerADHelper.getInstance().init(this)
            // constraints() reads the application field, not the apply receiver, so a direct call
            // on an instance with a null application passes null to WDConstraint.init.
            constraints()
            registerLifecycleCallbacks(this)
        }
    }

    fun constraints() {
        // Maps activity class names to constraint levels 1 or 2. For WDBBriroZoActivity, the
        // page name comes from PagePathResolver, since one class hosts many pages.
        Constraints.newBuilder()
                .setLogEnabled(true)
                .addConstraint("com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity", 1)
                .addConstraint("com.jalnelix.android.wdb.homepage.ui.VideoScrollerActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.shop.activity.WeiShopDetailTemplateContainerActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.homepage.ui.PersonalVideoActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.search.activity.SearchNewActivity", 1)
                .addConstraint("com.jalnelix.android.wdb.search.activity.SearchResultActivity", 1)
                .addConstraint("com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.shop.activity.WeiShopCategoryFilterSearchResultActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.shop.activity.WeiShopCategoryListActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.my.ui.activity.ShopListNewActivity", 1)//店铺列表
                .addConstraint("com.jalnelix.android.wdb.goods.activity.CommodityCommentListActivity", 2)
                .addConstraint("com.jalnelix.android.wdb.weex.extension.ui.WDBDefaultWeexActivity", 1)
                .addConstrainPageNameMap("com.jalnelix.flutter.buyer_base.page.WDBBriroZoActivity", PagePathResolver)
                .build()
                .also { WDConstraint.getInstance().init(application, it) }
    }

    /**
     * The listener's counters live inside this one anonymous object, so every activity event
     * shares them.
     */
    private fun registerLifecycleCallbacks(application: Application) {
        AppLifecycleHelper.getInstance(application).registerLifecycleListener(object : LifecycleListener {
            // Non-init activities between OnStart and OnStop. For example, starting two and then
            // stopping both goes 1, 2, 1, 0, and only the second stop triggers a sync.
            private var startedCount = 0
            // Becomes false on the first resume of any activity other than the init activity and
            // never returns to true.
            @Volatile
            private var isFirstResume = true

            // Matches by the fully qualified name string, so the class is never referenced at
            // compile time.
            private fun isInitActivity(activity: Activity): Boolean {
                return "com.fenvolin.qualator.buyer.activity.WDInitActivity" == activity.javaClass.name
            }

            override fun lifecycleCallback(state: LifecycleState, activity: Activity, parameter: Parameter) {
                when (state) {
                    LifecycleState.OnCreate -> {
                        val clazzName = activity.javaClass.name
                        //只限制自己App的内部Acitivity
                        if ((clazzName.startsWith("com.jalnelix") || clazzName.startsWith("com.fenvolin")) && !isFrameworkActivity(activity)) {

                            // Only one attribute is requested, so index 0 in the result is
                            // windowIsTranslucent.
                            val typedArray: TypedArray? = activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))

                            try {
                                if (typedArray == null) {
                                    // 如果未设置，也强制调用下
                                    WDBStatusBarUtils.setLightTheme(activity)
                                } else if (!typedArray.getBoolean(0, false)) {
                                    // 该Activity的style设置为非透明的
                                    WDBStatusBarUtils.setLightTheme(activity)
                                }

                            } catch (e: Exception) {
                                // A failure here is only printed; autofill and font handling below
                                // still run for this activity.
                                e.printStackTrace()
                            }

                            typedArray?.recycle()

                        }

                        // Autofill is turned off for the whole window tree on API 26 and above.
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity.window.decorView.importantForAutofill = IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                        }

                            /**
                             * 强制使用1.0字体。
                             */
                        activity.resources?.apply {
                            // Writes only when the scale differs. For example, 1.3 is reset to 1.0
                            // and applied with the current display metrics, while 1.0 triggers no
                            // update.
                            val config = this.configuration
                            if (config != null && config.fontScale != 1.0f) {
                                config.fontScale = 1.0f
                                this.updateConfiguration(config, this.displayMetrics)
                            }
                        }

                        // This runs in OnCreate, so 0 means no non-init activity is currently
                        // started; each time this holds, a new detector instance is started.
                        if (startedCount == 0) {
                            WDBScreenshotDetector.newInstance(application).startListen()
                        }
                    }

                    LifecycleState.OnResume -> {
                        if (isFirstResume && !isInitActivity(activity)) {
                            isFirstResume = false
                        }
                    }

                    LifecycleState.OnStart -> {
                        if (!isInitActivity(activity)) {

                            // The init activity is skipped in OnStart and OnStop alike, so
                            // increments and decrements stay paired.
                            ++startedCount
                        }

                    }

                    LifecycleState.OnStop -> {

                        if (!isInitActivity(activity)) {
                            --startedCount

                            // Zero after a stop means no activity remains started; the sync
                            // request is still subject to the 10-second throttle.
                            if (startedCount == 0) {

                                triggerWeexSync()
                            }

                        }

                    }

                    LifecycleState.OnDestroy -> {

                        // Listening stops only when a non-init activity is destroyed while none
                        // are started.
                        if (!isInitActivity(activity) && startedCount == 0) {
                            WDBScreenshotDetector.newInstance(application).stopListen()
                        }
                    }

                    else -> {
                    }
                }//do nothing
            }

            // ACBaseActivity subclasses and SplashActivity are left out of the light status bar
            // step.
            private fun isFrameworkActivity(activity: Activity): Boolean {
                return ((activity is ACBaseActivity) || (activity is SplashActivity))
            }

            // Fragment events are received but ignored.
            override fun lifecycleCallback(state: LifecycleState, fragment: Fragment, parameter: Parameter) {

            }
        })
    }


    /**
     * Suppose the last run was at t=0. A call at t=5,000 returns early; a call at t=12,000 stores
     * 12,000 and queues WeexConfigSyncTask. The throttle uses currentTimeMillis, so device clock
     * changes shift the window.
     */
    fun triggerWeexSync() {
        val todayTime = System.currentTimeMillis()
        val deltaTime = todayTime - lastExecuteTime
        if (deltaTime < 10000) {
            return
        }

        lastExecuteTime = todayTime
        VExecutorManager.single().execute(WeexConfigSyncTask)
    }

    /**
     * Declares this task's dependencies on the tasks named "app_login" and "ut".
     */
    override fun getDependencyNames(): List<String> = mutableListOf("app_login", "ut")
}
