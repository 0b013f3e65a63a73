/*
 * Hands runnables to the main thread. post runs a runnable inline when the caller is already on
 * the main looper and otherwise queues it on a main-looper Handler that is created on first use.
 * postDelayed always queues, even when called from the main thread.
 */
package com.jalnelix.android.lib.startup.api.util

import android.os.Handler
import android.os.Looper

object MainThreadPoster {
    private var handler: Handler? = null

    private fun getHandler(): Handler? {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        return handler
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    @JvmStatic
    fun post(task: Runnable) {
        if (isMainThread()) {
            task.run()
        } else {
            getHandler()?.post(task)
        }
    }

    @JvmStatic
    fun postDelayed(task: Runnable, delay: Int) {
        getHandler()?.postDelayed(task, delay.toLong())
    }
}
