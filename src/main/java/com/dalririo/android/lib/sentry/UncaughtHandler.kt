package com.dalririo.android.lib.sentry

/**
 * The default uncaught-exception handler Sentry installs: it lets Sentry report an
 * OutOfMemoryError, then hands every error on to the handler that was installed before.
 */
class UncaughtHandler(private val previous: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            Sentry.handleUncaught(t, e)
        } catch (ignored: Throwable) {
        }
        previous?.uncaughtException(t, e)
    }
}
