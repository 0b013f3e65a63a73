/*
 * Writes info-level messages to Android's log under the tag EmoticonLog, but only while
 * WdbEmoticonManager.debug is true.
 */
package com.jalnelix.lib.emojimanager.util

import com.jalnelix.lib.emojimanager.WdbEmoticonManager

class EmoticonLog {
    companion object Log {
        fun log(msg: String) {
            if (!WdbEmoticonManager.debug) {
                return
            }
            android.util.Log.i("EmoticonLog", msg)
        }
    }
}
