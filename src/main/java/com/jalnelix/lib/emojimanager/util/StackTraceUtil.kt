package com.jalnelix.lib.emojimanager.util

import java.io.PrintWriter
import java.io.StringWriter

/**
 * The full printed stack trace of a throwable, for logs and tracking.
 */
object StackTraceUtil {

    @JvmStatic
    fun getStackTraceString(t: Throwable?): String {
        if (t == null) {
            return ""
        }
        val writer = StringWriter()
        PrintWriter(writer).use { t.printStackTrace(it) }
        return writer.toString()
    }
}
