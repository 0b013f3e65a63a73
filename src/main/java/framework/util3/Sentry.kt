/*
 * Writes info-level messages under the tag Sentry to the Android log only while the process-wide
 * enabled switch, off by default, is set.
 */
package framework.util3

import android.util.Log

internal class Sentry {
    companion object {
        private var isEnabled = false

        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
        }

        fun isEnabled(): Boolean {
            return isEnabled
        }

        fun log(msg: String) {
            if (isEnabled()) {
                Log.i("Sentry", msg)
            }
        }
    }
}
