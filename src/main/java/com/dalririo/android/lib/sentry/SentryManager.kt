package com.dalririo.android.lib.sentry

import android.app.Application

/**
 * The app's entry to Sentry: prepare marks the start that uptimes count from, init starts the
 * watchers that the config switches on.
 */
object SentryManager {

    fun prepare() {
        Sentry.recordStartTime()
    }

    fun init(application: Application, builder: SentryBuilder?) {
        Sentry.init(application, builder)
    }
}
