/*
 * Registers one LoginInterceptCallbacks with the application on the first install call. Later
 * calls do nothing, and loginCallbacks stays null until install has run.
 */
package com.jalnelix.flutter.buyer_base.page.intercept

import android.app.Application

internal class LoginInterceptInstaller {

    companion object {
        private var installed = false
        private var callbacks: LoginInterceptCallbacks? = null

        val loginCallbacks: LoginInterceptCallbacks?
            get() = callbacks

        @Synchronized
        fun install(application: Application) {
            if (installed) return
            installed = true
            callbacks = LoginInterceptCallbacks()
            application.registerActivityLifecycleCallbacks(callbacks)
        }
    }
}
