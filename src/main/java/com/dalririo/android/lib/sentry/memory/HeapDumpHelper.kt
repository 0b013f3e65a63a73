package com.dalririo.android.lib.sentry.memory

/**
 * Readies the heap for a dump: a collection first, so the hprof holds only what is still reached.
 */
object HeapDumpHelper {

    @JvmStatic
    fun prepareDump() {
        Runtime.getRuntime().gc()
        System.runFinalization()
    }
}
