// Stand-in for the privacy sentry library (com.yl.lib): logs a guarded call (Kotlin, as callers pass named arguments).
package com.yl.lib.sentry.hook.util

class PrivacyProxyUtil {
    object Util {
        fun doFilePrinter(
            funName: String,
            methodDocumentDesc: String = "",
            args: String = "",
            bVisitorMode: Boolean = false,
            bCache: Boolean = false
        ) {
            PrivacyLog.Log.i("$funName: $methodDocumentDesc args=$args visitor=$bVisitorMode cache=$bCache")
        }
    }
}
