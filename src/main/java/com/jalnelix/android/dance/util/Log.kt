/*
 * Wraps android.util.Log behind one global on/off switch and a minimum level, and prefixes every
 * tag with a fixed app prefix. Each public method forwards to print with its own level. print
 * drops the message unless logging is enabled and the level reaches the configured minimum. It
 * then calls the matching android.util.Log method, passing the throwable only when one is given.
 */
package com.jalnelix.android.dance.util

/**
 * 日志
 */
object Log {
    private const val TAG_PREFIX = "WDDance"

    /**
     * Defaults to VERBOSE, so every level is logged until setLevel raises the threshold.
     */
    private var level = Level.VERBOSE
    private var enabled = true

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setLevel(value: Level) {
        level = value
    }

    /**
     * Compares the numeric values: with the threshold at WARN, DEBUG is dropped and ERROR passes.
     */
    private fun isLoggable(level: Level) = enabled && level.value >= this.level.value

    /**
     * A null or empty sub-tag yields "WDDance" alone; "PreviewFragment" yields
     * "WDDance/PreviewFragment".
     */
    private fun resolveTag(subTag: String?) = if (subTag.isNullOrEmpty()) TAG_PREFIX else {
        "$TAG_PREFIX/$subTag"
    }

    private fun print(level: Level, subTag: String?, message: String, throwable: Throwable?) {
        if (!isLoggable(level)) return

        val tag = resolveTag(subTag)
        // Each branch picks the two-argument call when there is no throwable and the
        // three-argument call otherwise.
        when (level) {
            Level.VERBOSE -> if (throwable == null) android.util.Log.v(tag, message) else android.util.Log.v(tag, message, throwable)
            Level.DEBUG -> if (throwable == null) android.util.Log.d(tag, message) else android.util.Log.d(tag, message, throwable)
            Level.INFO -> if (throwable == null) android.util.Log.i(tag, message) else android.util.Log.i(tag, message, throwable)
            Level.WARN -> if (throwable == null) android.util.Log.w(tag, message) else android.util.Log.w(tag, message, throwable)
            Level.ERROR -> if (throwable == null) android.util.Log.e(tag, message) else android.util.Log.e(tag, message, throwable)
        }
    }

    /**
     * subTag defaults to null, so callers can pass only a named message and get the bare prefix
     * tag.
     */
    fun verbose(subTag: String? = null, message: String, throwable: Throwable? = null) {
        print(Level.VERBOSE, subTag, message, throwable)
    }

    fun debug(subTag: String? = null, message: String, throwable: Throwable? = null) {
        print(Level.DEBUG, subTag, message, throwable)
    }

    fun info(subTag: String? = null, message: String, throwable: Throwable? = null) {
        print(Level.INFO, subTag, message, throwable)
    }

    fun warn(subTag: String? = null, message: String, throwable: Throwable? = null) {
        print(Level.WARN, subTag, message, throwable)
    }

    fun error(subTag: String? = null, message: String, throwable: Throwable? = null) {
        print(Level.ERROR, subTag, message, throwable)
    }

    /**
     * Values reuse the android.util.Log priority constants, which rise from VERBOSE to ERROR, so
     * the comparison in isLoggable follows this order.
     */
    enum class Level(val value: Int) {
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR)
    }
}
