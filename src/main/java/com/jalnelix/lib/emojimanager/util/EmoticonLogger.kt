/*
 * Writes a message to Logcat at info level under the tag EmoticonLog, only while
 * WdbEmoticonManager.debug is true.
 */
package com.jalnelix.lib.emojimanager.util

import android.util.Log
import com.jalnelix.lib.emojimanager.WdbEmoticonManager

class EmoticonLogger {
    companion object {
        fun log(msg: String) {
            if (!WdbEmoticonManager.debug) {
                return
            }
            Log.i("EmoticonLog", msg)
        }
    }
}
