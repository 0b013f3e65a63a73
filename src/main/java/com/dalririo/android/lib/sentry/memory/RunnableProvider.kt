package com.dalririo.android.lib.sentry.memory

import melrelor.memory.MemoryStats

/**
 * The first job Sentry posts on its thread: it reads the process's memory figures once at start,
 * so the listeners and the log have a baseline before the watchers' first runs.
 */
class RunnableProvider {

    fun createRunnable(): Runnable = Runnable {
        MemoryStats.collect()
    }
}
