package com.dalririo.android.lib.sentry.memory

import java.io.File

/**
 * The device's memory figures from /proc/meminfo, in kB.
 */
class MemInfoReader private constructor(private val values: Map<String, Long>) {

    /** "MemTotal=..kB|MemFree=..kB|MemAvailable=..kB|" for the keys the file holds. */
    fun summary(): String {
        val builder = StringBuilder()
        for (key in SUMMARY_KEYS) {
            val value = values[key] ?: continue
            builder.append(key).append("=").append(value).append("kB|")
        }
        return builder.toString()
    }

    companion object {
        private val SUMMARY_KEYS = listOf("MemTotal", "MemFree", "MemAvailable")

        /** Read anew on each use. */
        val meminfo: MemInfoReader
            get() = MemInfoReader(read(File("/proc/meminfo")))

        private fun read(file: File): Map<String, Long> {
            val values = HashMap<String, Long>()
            try {
                // Lines look like "MemTotal:        3902456 kB".
                for (line in file.readLines()) {
                    val colon = line.indexOf(':')
                    if (colon <= 0) continue
                    val number = line.substring(colon + 1).trim().split(Regex("\\s+")).firstOrNull()
                    val value = number?.toLongOrNull() ?: continue
                    values[line.substring(0, colon).trim()] = value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return values
        }
    }
}
