/*
 * Writes info lines to Logcat under the tag Sentry, but only while isEnabled is true, and it
 * starts as false.
 */
package melrelor.util5

import android.util.Log

class SentryLog {

    companion object Logger {
        var isEnabled: Boolean = false

        val logger: Logger
            get() = this

        fun log(msg: String) = info(msg)

        fun info(msg: String) {
            if (isEnabled) {
                Log.i("Sentry", msg)
            }
        }
    }

}
