package com.fenvolin.qualator.buyer.restart

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.qualator.configcenter.ConfigCenter

/**
 * Restarts the app when it comes back after a long stay in the background, as the config
 * center's BackgroundWatcher says (enable, restartTime in ms). While in the background the app
 * keeps BackgroundReStartService bound, which stops itself after a while.
 */
class RestartManager private constructor() {

    private var watcher: BackgroundWatcher? = null
    private var initialized = false
    private var startedCount = 0
    private var backgroundSince = 0L
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.i(TAG, "background service connected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            bound = false
        }
    }

    fun init(application: Application) {
        if (initialized) {
            return
        }
        initialized = true
        watcher = try {
            ConfigCenter.getInstance().getConfigSync(application, CONFIG_KEY, BackgroundWatcher::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "background watcher config unreadable", e)
            null
        }
        val config = watcher
        if (config == null || !config.enable || config.restartTime <= 0) {
            return
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (startedCount == 1 && backgroundSince > 0) {
                    val away = SystemClock.elapsedRealtime() - backgroundSince
                    backgroundSince = 0
                    unbind(application)
                    if (away > config.restartTime) {
                        restart(activity)
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount <= 0) {
                    startedCount = 0
                    backgroundSince = SystemClock.elapsedRealtime()
                    bind(application)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun bind(context: Context) {
        if (bound) {
            return
        }
        bound = try {
            context.bindService(Intent(context, BackgroundReStartService::class.java), connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            false
        }
    }

    private fun unbind(context: Context) {
        if (!bound) {
            return
        }
        bound = false
        try {
            context.unbindService(connection)
        } catch (e: Exception) {
            Log.w(TAG, "unbind failed", e)
        }
    }

    /**
     * Starts the launch page in a fresh task and ends this process.
     */
    private fun restart(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        Log.i(TAG, "restart after a long stay in the background")
        activity.startActivity(intent)
        activity.finishAffinity()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private const val TAG = "restart"
        const val CONFIG_KEY = "background_watcher"
        private val INSTANCE = RestartManager()

        @JvmStatic
        fun getInstance(): RestartManager = INSTANCE
    }
}
