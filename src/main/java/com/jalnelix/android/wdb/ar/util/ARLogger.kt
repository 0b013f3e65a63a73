package com.jalnelix.android.wdb.ar.util

import android.util.Log

/**
 * Debug logging for the AR module; output is switched off.
 */
class ARLogger {

    companion object {
        private const val logTag = "ARLogger"

        @JvmField
        val printer = this

        /**
         * Logging switch
         */
        private val debugEnabled = false

        /**
         * Logs class, method and line of the current method and of its caller.
         */
        fun logCallerStack() {
            val currentThread = Thread.currentThread()
            val stackTrace = currentThread.stackTrace
            // The size check guarantees both index 3 and index 4 exist before they are read.
            if (stackTrace != null && stackTrace.size > 4) {
                //被调用时的堆栈信息
                val currentMethodStackTraceElement = stackTrace[3]
                log("===============被调用==分割线===============")
                log("被调用方===>" + currentMethodStackTraceElement.className)
                log("被调用方法===>" + currentMethodStackTraceElement.methodName)
                log("被调用行数===>" + currentMethodStackTraceElement.lineNumber)
                //调用时的堆栈信息
                val callerStackTraceElement = stackTrace[4]
                log("===============调用分割线===============")
                log("调用方===>" + callerStackTraceElement.className)
                log("调用方法===>" + callerStackTraceElement.methodName)
                log("调用行数===>" + callerStackTraceElement.lineNumber)

            }
        }

        /**
         * log
         *
         * @param msg msg
         */
        fun log(msg: String?) {
            // With debugEnabled false every call stops here, so a null msg never throws now. Once
            // logging is turned on, the !! below throws NullPointerException for null.
            if (debugEnabled) {
                Log.d(logTag, msg!!)
            }
        }

        /**
         * log
         *
         * @param tag tag
         * @param msg msg
         */
        fun log(tag: String?, msg: String?) {
            if (debugEnabled) {
                Log.d(tag, msg!!)
            }
        }


        /**
         * @param msg
         */
        fun logInfo(msg: String?) {
            if (debugEnabled) {
                Log.d(logTag, msg!!)
            }
        }


        /**
         * @param logTag
         * @param msg
         */
        fun logInfo(logTag: String?, msg: String?) {
            // This logTag parameter shadows the companion constant, so the tag passed in is used.
            if (debugEnabled) {
                Log.d(logTag, msg!!)
            }
        }

    }

}
