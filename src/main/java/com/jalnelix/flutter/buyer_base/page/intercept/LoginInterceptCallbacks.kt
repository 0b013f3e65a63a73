/*
 * Holds an activity back until the user logs in. deferUntilLogin opens the login page, saves the
 * activity's intent and the name of the last paused activity, and then finishes the activity. The
 * lifecycle callbacks then wait for the saved page to start again. If login succeeded, the saved
 * intent is relaunched; if not, the pending launch is dropped. The callbacks must be registered
 * with the application, as the installer does, for lastActivityName to be tracked.
 */
package com.jalnelix.flutter.buyer_base.page.intercept

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.jalnelix.login.WdLogin

class LoginInterceptCallbacks : Application.ActivityLifecycleCallbacks {
    var lastActivityName = ""
    var pendingLaunch: PendingLaunchTarget? = null

    private val isLoggedIn: Boolean
        get() = WdLogin.getInstance().isLogin

    private fun jumpToLogin(activity: Context) {
        val loginProvider = WdLogin.getInstance()
        loginProvider.jumpToLoginPage(activity)
    }

    private fun clearPendingLaunch() {
        pendingLaunch = null
    }

    /**
     * The pending launch is cleared only when it holds an intent. A target with a null intent
     * stays pending.
     */
    private fun resumePendingLaunch(activity: Activity) {
        pendingLaunch?.intent?.let {
            activity.startActivity(it)
            clearPendingLaunch()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        pendingLaunch?.let { target ->
            // 有目标页面名时，只在该页面启动时处理
            if (!TextUtils.isEmpty(target.targetClassName)) {
                // When another activity starts, such as the login page itself, the pending launch
                // is left as it is.
                if (activity.localClassName != target.targetClassName) return@let
            }
            if (isLoggedIn) {
                resumePendingLaunch(activity)
            } else if (!TextUtils.isEmpty(target.targetClassName)) {
                clearPendingLaunch()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) = Unit

    /**
     * While a launch is pending, the recorded name is frozen so it keeps pointing at the page to
     * return to.
     */
    override fun onActivityPaused(activity: Activity) {
        if (pendingLaunch == null) {
            lastActivityName = activity.localClassName ?: ""
        }
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (pendingLaunch == null) return
        // If the target page is destroyed before login, its name is dropped. Then the next
        // activity to start after login, whichever it is, can resume the launch.
        if (activity.localClassName == lastActivityName && !isLoggedIn) {
            pendingLaunch?.targetClassName = null
        }
        if (isLoggedIn) {
            resumePendingLaunch(activity)
        }
    }

    fun deferUntilLogin(activity: Activity?) {
        if (isLoggedIn) return
        jumpToLogin(activity!!)
        pendingLaunch = PendingLaunchTarget().apply {
            intent = activity.intent
            targetClassName = lastActivityName
        }
        activity.finish()
    }
}
