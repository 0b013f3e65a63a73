package com.dalririo.android.lib.sentry.memory

import java.io.File

/**
 * The process's limit of open file descriptors, the soft "Max open files" of /proc/self/limits.
 */
object FdLimits {

    /** The soft limit, or 0 when it can't be read or is unlimited. */
    @JvmStatic
    fun maxFdCount(): Int {
        try {
            val line = File("/proc/self/limits").readLines().firstOrNull { it.startsWith("Max open files") }
                ?: return 0
            // "Max open files            32768                32768                files"
            val soft = line.substring("Max open files".length).trim().split(Regex("\\s+")).firstOrNull()
            return soft?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
