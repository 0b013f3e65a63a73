/*
 * Opens the target screen once startup initialization has finished, handing an Intent to the
 * LaunchCallback. launch may proceed at once or listen on LiveDataHub for
 * initializeFinishedAction. For auto-init projects it also posts a timeout on the window's decor
 * view. Every path goes through launchActivity, whose launched flag lets only the first call
 * through.
 */
package framework.launch

import android.content.Intent
import android.text.TextUtils
import android.view.Window
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.jalnelix.android.lib.startup.api.StartUpManager as StartupHolder
import com.jalnelix.android.lib.startup.api.util.Constants
import com.jalnelix.android.lib.startup.api.util.StartUpLogger
import framework.livedata.LiveDataHub
import framework.livedata.SafeObserver

/**
 * 开屏管理器实现
 */
class LaunchDelegateImpl(
    val activity: FragmentActivity,
    private val mWindow: Window,
    private val callback: LaunchCallback?
) : LaunchDelegate() {

    /**
     * Kept so that launchActivity can cancel the pending timeout when another path launches first.
     */
    var delayedRunnable: Runnable? = null

    private var launched = false

    override fun launch() {
        // A null project or null autoInit also counts as not automatic here, but only an explicit
        // true schedules the timeout below.
        if (StartupHolder.currentProject()?.autoInit != true) {
            // 非自动化、启动执行对应方法
            StartupHolder.currentProject()?.let { it.blockInitCallBack?.onBlockInit(activity, it) }
        }

        if (StartupHolder.isInitFinished()) {
            // 已经初始化完成 尝试启动
            launchActivity(false)
            return
        }

        // 接收初始化完成消息
        LiveDataHub.getInstance().getLiveData(ActionNames.initializeFinishedAction, Boolean::class.java)
            .observe(activity, SafeObserver(Observer { finish ->
                if (finish) {
                    launchActivity(false)
                }
            }))

        if (StartupHolder.currentProject()?.autoInit == true) {
            // 延迟启动监听
            delayedRunnable = Runnable {
                StartupHolder.setInitFinished(true)
                launchActivity(true)
            }
            // A non-positive delay becomes 0. The timeout marks init finished and launches with
            // isTimeout true.
            mWindow.decorView.postDelayed(delayedRunnable, if (StartupHolder.getDelayMs() > 0) StartupHolder.getDelayMs() else 0)
        }
    }

    /**
     * 启动 Activity
     * @param isTimeout Boolean 启动超时
     */
    private fun launchActivity(isTimeout: Boolean) {
        // Set before the try, so an exception below still blocks any later attempt.
        if (launched) return
        launched = true
        try {
            delayedRunnable?.let { mWindow.decorView.removeCallbacks(it) }
            val intent = activity.intent
            val componentName = intent.component
            if (componentName != null && !TextUtils.isEmpty(componentName.packageName)) {
                intent.setPackage(componentName.packageName)
            } else {
                intent.setPackage(activity.packageName)
            }
            // Any Intent data marks the launch as coming from an outside link.
            val isOuter = intent.data != null
            StartUpLogger.debug("======> LaunchAcDelegateImp intent data:" + intent.data + " extras:" + intent.extras)
            if (intent.component != null && intent.component!!.className != "com.fenvolin.qualator.buyer.activity.WDInitActivity" && intent.component!!.className != "com.fenvolin.lib.gtpush.OfflineActivity") {
                // Assigning replaces all existing flags with FLAG_ACTIVITY_NEW_TASK. The original
                // intent is forwarded when its component is neither of the two excluded classes.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                callback?.toUri(intent, isOuter, isTimeout)
            } else {
                // 创建新 Intent
                val startIntent = Intent()
                // With no project or activityClass, the Intent has no target class but is still
                // passed on with its extras and data.
                StartupHolder.currentProject()?.activityClass?.let { startIntent.setClass(activity, it) }
                startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (isOuter) {
                    startIntent.addCategory(Constants.Category.categoryName)
                }
                val bundle = intent.extras
                if (bundle != null) {
                    startIntent.putExtras(bundle)
                }
                startIntent.data = intent.data
                callback?.toUri(startIntent, isOuter, isTimeout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
