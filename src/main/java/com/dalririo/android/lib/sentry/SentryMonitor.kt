package com.dalririo.android.lib.sentry

/**
 * Sentry's state as its reports show it.
 */
object SentryMonitor {

    /** Whether Sentry.init has run in this process. */
    @JvmStatic
    fun getInitFlag(): Boolean = Sentry.isInitialized()
}
